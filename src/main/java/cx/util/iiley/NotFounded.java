/*
 * Checked exception whose message names the numeric id that was not found.
 */
package cx.util.iiley;

public class NotFounded extends Exception
 {
    public NotFounded(long id)
    {
        super(new StringBuffer()
            .append("There cannot found element of ")
            .append(id)
            .append(" !")
            .toString());
    }
 }
