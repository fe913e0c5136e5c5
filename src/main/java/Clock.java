/*
 * Formats and draws the score and a minutes:seconds clock onto a given Graphics. GameScreen's tick
 * sets the time and score each run, and its paint then calls draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Clock {

    private long timeMillis;

    private int score;

    private Font font;

    public Clock(long timeMillis, int score) {

        this.timeMillis = timeMillis;

        this.score = score;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    }

    void draw(Graphics g) {

        g.setColor(74,70,70);

        g.setFont(font);

        // The time wraps at one hour, so minutes stay 0 to 59; for example, 3725000 ms becomes
        // 125000, which gives minutes 2, seconds 5 and "02:05".
        long time = timeMillis % 3600000L;

        long ms = time % 60000L;

        long minutes = time / 60000L;

        long seconds = ms / 1000L;

        String sMinutes = String.valueOf(minutes);

        // Pads to two digits, so 7 becomes "07".
        if (sMinutes.length() < 2) {

            sMinutes = "0" + sMinutes;
        }

        String sSeconds = String.valueOf(seconds);

        if (sSeconds.length() < 2) {

            sSeconds = "0" + sSeconds;
        }

        String sScore = String.valueOf(score);

        String sTime = sMinutes + ":" + sSeconds;

        // The RIGHT anchor makes the score end at x 80 however many digits it has.
        g.drawString(sScore, 80, 4, Graphics.TOP | Graphics.RIGHT );

        // The time sits at the bottom between the two lamps.
        g.drawString(sTime, 46, 79, Graphics.BOTTOM | Graphics.HCENTER );
    }

    public int getScore() {
        return score;
    }

    public long getTime() {
        return timeMillis;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTime(long timeMillis) {
        this.timeMillis = timeMillis;
    }
    
}
