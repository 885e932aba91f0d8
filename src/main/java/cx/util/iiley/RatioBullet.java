/*
 * Pairs a fired bullet with the name of its intended target, so HitRatio can credit its power to
 * that target.
 */
package cx.util.iiley;

import robocode.Bullet;

public class RatioBullet
{
    private Bullet bullet;
    private String name;

    public RatioBullet(String name, Bullet bullet)
    {
        this.bullet = bullet;
        this.name = name;
    }

    /**
     * Overloads equals rather than overriding it, and matches only the wrapped bullet by
     * reference.
     */
    public boolean equals(Bullet b)
    {
        if (b == bullet)
            return true;

        return false;
    }

    public double getPower()
    {
        return bullet.getPower();
    }

    public String getTargetName()
    {
        return name;
    }
}
