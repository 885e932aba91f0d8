package cx.lolita.gun;

import static org.junit.Assert.*;

import org.junit.Test;

public class PowerGunTest {

	@Test
	public void powersAndDistancesFallInTheirBands() {
		assertEquals(0, PowerGun.getIndex(0.04));
		assertEquals(0, PowerGun.getIndex(0.1));
		assertEquals(19, PowerGun.getIndex(1.96));
		assertEquals(29, PowerGun.getIndex(5));

		assertEquals(0, PowerGun.getRangeIndex(149));
		assertEquals(1, PowerGun.getRangeIndex(150));
		assertEquals(3, PowerGun.getRangeIndex(599));
		assertEquals(4, PowerGun.getRangeIndex(600));
		assertEquals(4, PowerGun.getRangeIndex(1000));
	}
}
