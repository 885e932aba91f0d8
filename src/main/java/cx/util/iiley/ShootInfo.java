/*
 * Plain holder of a firing angle, a bullet power and a score value.
 */
package cx.util.iiley;

public class ShootInfo {
    public double angle;
    public double power;
    public double value;
    public ShootInfo(double angle, double power, double value){
        this.angle=angle;
        this.power=power;
        this.value=value;
    }
}
