package cx.lolita;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import robocode.BattleResults;
import robocode.util.Utils;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Runs a headless battle in Debian's Robocode with the robots built here, loaded as Robocode
 * loads a development robot, and keeps what the tests look at.
 */
public class Battle extends BattleAdaptor {

	static final File HOME = new File("target/robocode-test");
	static final File ROBOTS = new File("target/test-robots");

	static {
		// Loaded now, so that the robot's first zip entry does not make java.time search the
		// class path for zone rules, a file read Robocode would ban the robot for.
		java.time.ZoneId.systemDefault().getRules();
		try {
			// Rebuilt on each run, so classes from earlier builds do not stay.
			delete(ROBOTS.toPath());
			copyTree(Paths.get("target/classes"), ROBOTS.toPath());
			// The test robot lives in test-classes, so it is copied beside the main classes and
			// loaded the same way.
			Files.copy(Paths.get("target/test-classes/cx/lolita/GunLolita.class"),
					ROBOTS.toPath().resolve("cx/lolita/GunLolita.class"));
			new File(HOME, "config").mkdirs();
			try (FileWriter w = new FileWriter(new File(HOME, "config/robocode.properties"))) {
				// Points Robocode at the copied classes as its development robots.
				w.write("robocode.options.development.path=" + ROBOTS.getAbsolutePath() + "\n");
			}
			// The sample robots are copied only once; later runs reuse them.
			if (!new File(HOME, "robots/sample").exists())
				copyTree(Paths.get("/usr/share/games/robocode/robots"), HOME.toPath().resolve("robots"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Results in the order the robots were given. */
	BattleResults[] results;
	/** Everything the robots printed. */
	final StringBuilder output = new StringBuilder();
	/** Contestant indexes of the robots each robot's bullets hit. */
	final List<Set<Integer>> victims = new ArrayList<>();
	/** Farthest the first robot got from where it started each round, summed. */
	double travelled;
	/** Radians the first robot's radar turned, each turn on average. */
	double radarTurnRate;

	private double startX, startY, farthest, radarHeading, radarTurned;
	private int turns;
	private int round = -1;

	Battle(int rounds, String robots) {
		RobocodeEngine engine = new RobocodeEngine(HOME.getAbsoluteFile());
		engine.addBattleListener(this);
		engine.setVisible(false);
		// One victim set per contestant, indexed in the order of the robots string.
		int count = robots.split(",").length;
		for (int i = 0; i < count; i++)
			victims.add(new HashSet<>());
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
	}

	public void onTurnEnded(TurnEndedEvent e) {
		for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots())
			output.append(robot.getOutputStreamSnapshot());
		IRobotSnapshot first = e.getTurnSnapshot().getRobots()[0];
		// On the first turn of a round, the last round's farthest distance is added and the start
		// point is taken. The radar is not counted on this turn, because radarHeading still holds
		// the previous round's value.
		if (e.getTurnSnapshot().getRound() != round) {
			round = e.getTurnSnapshot().getRound();
			travelled += farthest;
			farthest = 0;
			startX = first.getX();
			startY = first.getY();
		} else if (first.getState() != RobotState.DEAD) {
			// The angle is normalized so that a turn across north counts the short way: from 6.2
			// to 0.1 rad counts about 0.18.
			radarTurned += Math.abs(Utils.normalRelativeAngle(first.getRadarHeading() - radarHeading));
			turns++;
		}
		// Set on every turn, including the first turn of a round.
		radarHeading = first.getRadarHeading();
		farthest = Math.max(farthest, Math.hypot(first.getX() - startX, first.getY() - startY));
		for (IBulletSnapshot bullet : e.getTurnSnapshot().getBullets()) {
			// A set, so repeated hits on the same robot count once.
			if (bullet.getState() == BulletState.HIT_VICTIM)
				victims.get(bullet.getOwnerIndex()).add(bullet.getVictimIndex());
		}
	}

	public void onBattleCompleted(BattleCompletedEvent e) {
		// The last round has no following round start, so its distance is added here.
		travelled += farthest;
		radarTurnRate = radarTurned / turns;
		results = e.getIndexedResults();
	}

	private static void delete(Path path) throws IOException {
		if (!Files.exists(path))
			return;
		try (Stream<Path> s = Files.walk(path)) {
			// Reverse order deletes children before their directories.
			s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// What a robot learned in other runs stays out.
				if (p.toString().contains(".data"))
					continue;
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else {
					Files.createDirectories(target.getParent());
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
