/*
 * Keeps hit and miss tallies, by count and by summed bullet power, for the single target name
 * given at construction; onHit and onMiss ignore bullets aimed at any other name.
 */
package cx.util.iiley;

public class HitRatio
{
    private String name;

    private long hitNums, missNums;
    private double hitPowers, missPowers;

    public HitRatio(String name)
    {
        this.name = name;
    }
    
    public void onMiss(RatioBullet bullet)
    {
        if ( isMyHiter(bullet) )
        {
            missPowers += bullet.getPower();
            missNums++;
        }
    }

    public void onHit(RatioBullet bullet)
    {
       if ( isMyHiter(bullet) )
       {
           hitPowers += bullet.getPower();
           hitNums++;
       }
    }

    private boolean isMyHiter(RatioBullet bullet)
    {
        return name.equals( bullet.getTargetName() );
    }

    /**
     * Share of fired power that hit; before any bullet is recorded this is 0/0 and so NaN. Hits
     * totalling 3.0 against misses totalling 1.0 give 0.75.
     */
    public double getPowerRatio()
    {
        return hitPowers / (hitPowers + missPowers);
    }

    /**
     * Formats as " hit / total = percent%", so the example above prints " 3.0 / 4.0 = 75.0%".
     */
    public String getPowerRatioPercent()
    {
        return new StringBuffer()
            .append(" ")
            .append( hitPowers )
            .append(" / ")
            .append( (hitPowers + missPowers) )
            .append(" = ")
            .append( getPowerRatio() * 100 )
            .append("%")
            .toString();
    }

    public double getRatio()
    {
        return hitNums / (double)( hitNums + missNums );
    }

    public String getRatioPercent()
    {
        return new StringBuffer()
            .append(" ")
            .append( this.hitNums )
            .append(" / ")
            .append( (hitNums + missNums) )
            .append(" = ")
            .append( getRatio() * 100 )
            .append("%")
            .toString();
    }

    public String getName()
    {
        return name;
    }
}
