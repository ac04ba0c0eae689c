/*
 * Entry point of the application. It keeps a static reference to itself, set in the constructor.
 * It hands the lifecycle to the StrikeDisplay singleton: on start it makes the display current and
 * starts it, and on pause it stops it. It also supplies softkey labels read from application
 * properties, with English fallbacks.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DStrike extends MIDlet {

    /**
     * Field initializers run during construction and read attributes from the application
     * descriptor or manifest. Each one is null when its attribute is missing.
     */
    private String L_SOFTKEY = this.getAppProperty("l.softkey");
    private String R_SOFTKEY = this.getAppProperty("r.softkey");
    
    private String SPEED_PARAM = this.getAppProperty("Speed"); 

    public static DStrike instance;

    public static DStrike getInstance(){
        return instance;
    }
    
    public DStrike() {
        instance = this;
    }

    public void startApp() {
        // The canvas is made current before start() is called on it. startApp runs again on every
        // resume after pauseApp, so this order repeats each time.
        Display.getDisplay(this).setCurrent(StrikeDisplay.getInstance());
        // стартуем из дисплэя
        StrikeDisplay.getInstance().start();
    }

    public void pauseApp() {
        StrikeDisplay.getInstance().stop();
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
    
    public String getLeftSoftkeyName(){
        if( L_SOFTKEY == null ){
            System.out.println("NO L_Softkey PARAM IN JAD FILE");
            // The fallback is stored back into the field, so the warning prints only on the first
            // call.
            L_SOFTKEY = "Left softkey";
        }
        return L_SOFTKEY;
    }
    
    public String getRightSoftkeyName(){
        if( R_SOFTKEY == null ){
            System.out.println("NO R_Softkey PARAM IN JAD FILE");
            R_SOFTKEY = "Right softkey";
        }        
        return R_SOFTKEY;
    }

}
