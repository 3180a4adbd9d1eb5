/*
 * Application entry point that, on its first start, builds the text-rendering canvas and turns
 * application properties into public static flags that other classes read: locales, client logo,
 * upsell URL and flag, WAP mode and more-games mode, cheats, the Sprint-Screen flag, a fixed
 * numeric value and softkey order. Most options are read from a prefixed key first and then from
 * the unprefixed key. Later startApp calls only resume the canvas, pauseApp hides it and
 * destroyApp passes it a state. The constructor records the instance so getInstance can return it.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TextRenderer;
import unnamed.BaseCanvas;
import unnamed.GameCanvas;

public class WavesMIDlet extends MIDlet 
{
    // The base canvas
    private BaseCanvas canvas;

    /*
     * Indicate the instance of the midlet
     */
    private static WavesMIDlet instance = null;
    
    /*
     * Value of the upsell-enabled property.
    */
    private static String upsellFlag = "";
    
    public WavesMIDlet()
    {
        // getInstance returns null until this constructor has run.
        instance = this;
    }


	public void startApp()
    {
        // If not already created, create the base canvas
		if (canvas == null)
        {
            // The canvas field also marks that startup has happened, so the property reading below
            // runs only on the first startApp call.
            canvas = new TextRenderer(this);
            // Cleared so that it ends up set only when exactly one locale is listed; with the
            // multi value it stays null.
            defaultLocale = null;

            Vector loclist = new Vector();

            // try the prefixed Locale property first
            String locs = this.getAppProperty("Glu-Locale");
            if (locs == null)
                locs = this.getAppProperty("Locale");

            // With no locale property at all, English alone is used, and as the only entry it also
            // becomes the default.
            if (locs == null) 
            {
                loclist.addElement("en");
            } 
            else if (locs.equals("multi")) 
            {
                // The literal multi expands to six fixed codes, so no default locale is chosen.
                loclist.addElement("en");
                loclist.addElement("fr");
                loclist.addElement("de");
                loclist.addElement("it");
                loclist.addElement("es");
                loclist.addElement("ptbr");
            } 
            else 
            {
                // comma-separated list of strings
                int nextComma;
                // Splits on commas and trims each piece; for example "en, fr" yields en and then
                // fr, and a value with no comma yields one entry.
                String curloc = locs;
                do 
                {
                    // When no comma is left, the rest of the string is the last entry and the loop
                    // ends.
                    if ((nextComma = curloc.indexOf(",")) < 0)
                        locs = curloc.substring(0).trim();
                    else
                        locs = curloc.substring(0, nextComma).trim();
                    loclist.addElement(locs);
                    if (nextComma >= 0)
                        curloc = curloc.substring(nextComma + 1);
                }
                while (nextComma >= 0);
            }

            locales = loclist;
            // A list with one entry makes that entry the default locale.
            if (locales.size() == 1 && defaultLocale == null)
                defaultLocale = (String) locales.elementAt(0);
                
            // Read Client-Logo-Enabled feature
            String clientLogoFeature = this.getAppProperty("Client-Logo-Enabled");
            // Only the exact lowercase value true turns the logo on, and nothing here sets it back
            // to false.
            if (clientLogoFeature != null && clientLogoFeature.equals("true"))
                WavesMIDlet.clientLogoEnabled = true;
            
            /*
             * Read the prefixed Upsell-URL and validate. If valid, set upsellEnabled from the upsell flag.
             * Else, read Upsell-URL and validate.  If valid and the flag is set, set upsellEnabled to true.
             * Else, set upsellEnabled to false
             */
            upsellFlag = this.getAppProperty("Glu-Upsell-Enabled");
            // An empty or missing prefixed flag falls back to the unprefixed key. If that is empty
            // too, the placeholder Invalid keeps the later equals calls off null and fails both
            // true checks.
            if (upsellFlag == null || upsellFlag.equals(""))
            {
                upsellFlag = this.getAppProperty("Upsell-Enabled");
                if(upsellFlag == null || upsellFlag.equals(""))
                {
                    upsellEnabled = false;
                    upsellFlag = "Invalid";
                }
            }
            // The URL decides the branch. A nonempty prefixed URL needs only the flag; otherwise
            // the unprefixed URL must be nonempty and the flag true. Only true or TRUE count, so a
            // flag of True leaves upsell off.
            upsellUrl = this.getAppProperty("Glu-Upsell-URL");
            if (upsellUrl == null || upsellUrl.equals(""))
            {
                upsellUrl = this.getAppProperty("Upsell-URL");
                if(upsellUrl != null && !upsellUrl.equals("") && (upsellFlag.equals("true") || upsellFlag.equals("TRUE")))
                {
                    upsellEnabled = true;
                }
                else
                {
                    upsellEnabled = false;
                }
            }
            else // the prefixed Upsell-URL exists.
            {
                if (upsellFlag.equals("true") || upsellFlag.equals("TRUE"))
                {
                    upsellEnabled = true;
                }
                else
                {
                    upsellEnabled = false;
                }
            }
            
            // Read the Wap-Type features and update wap type
            String gluWapType = this.getAppProperty("Glu-Wap-Type");
            String wapType = this.getAppProperty("Wap-Type");
            wapMode = 0;
            // When the prefixed key exists it decides on its own, even if its value is not 2; the
            // unprefixed key is read only when the prefixed one is absent.
            if (gluWapType != null)
            {
                if (gluWapType.equals("2"))
                {
                    wapMode = wapTypeCode; // set to 2
                    // moreGamesMode is read only when WAP mode becomes 2; otherwise it keeps its
                    // previous value, 0 at class load.
                    readMoreGamesName();
                }
            }
            else
            {
                if (wapType != null)
                {
                    if (wapType.equals("2"))
                    {
                        wapMode = wapTypeCode; // set to 2
                        readMoreGamesName();
                    }
                }
            }
            // This check has to follow the upsell block: any WAP mode other than 2 overrides an
            // earlier upsellEnabled of true.
            if (wapMode == 0)
            {
                upsellEnabled = false;
            }
            
            // Read the Cheat-Enabled features and update cheatEnabled.
            cheatEnabledProp = this.getAppProperty("Glu-Cheat-Enabled");
            String cheatProp = this.getAppProperty("Cheat-Enabled");
            // Unlike the WAP keys, the unprefixed key is still checked when the prefixed one is
            // present but not true; the same holds for the Sprint-Screen and softkey keys below.
            if (cheatEnabledProp != null && cheatEnabledProp.equals("true"))
            {
                 WavesMIDlet.cheatEnabled = true;
            }
            else if(cheatProp != null && cheatProp.equals("true"))
            {
                 WavesMIDlet.cheatEnabled = true;
            }
           else
            {
                 WavesMIDlet.cheatEnabled = false;
            }
                
            // Read the Sprint-Screen features and update sprintScreen flag
            sprintScreenProp = this.getAppProperty("Glu-Sprint-Screen");
            String sprintProp = this.getAppProperty("Sprint-Screen");
            if (sprintScreenProp != null && sprintScreenProp.equals("true"))
            {
                 WavesMIDlet.sprintScreen = true;
            }
            else if(sprintProp != null && sprintProp.equals("true"))
            {
                 WavesMIDlet.sprintScreen = true;
            }
            else
            {
                 WavesMIDlet.sprintScreen = false;
            }
            
            // Read Fixed-Dtms-Value feature and update fixedDtms based on that value
            fixedDtmsProp = this.getAppProperty("Fixed-Dtms-Value");
            // When the key is absent, fixedDtms keeps its value. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which ends startApp before the display
            // is set.
            if (fixedDtmsProp != null)
            {
                 WavesMIDlet.fixedDtms = Integer.parseInt(fixedDtmsProp);
            }
            
            /**
             * If a Softkey-Reverse property is "true", reverse the softkeys.
             * Else the softkeys stay in their normal order.
             * */
            String soft_key_rev_prop = this.getAppProperty("Glu-Softkey-Reverse");
            String soft_key_rev_fallback = this.getAppProperty("Softkey-Reverse");
            if (soft_key_rev_prop != null && soft_key_rev_prop.equals("true"))
            {
                GameCanvas.softkeysReversed = true;
            }
            else if (soft_key_rev_fallback != null && soft_key_rev_fallback.equals("true"))
            {
                GameCanvas.softkeysReversed = true;
            }
            else
            {
                GameCanvas.softkeysReversed = false;
            }
            // The canvas becomes current only after every flag above is settled.
            Display.getDisplay(this).setCurrent(canvas);

        }
        else
        {
            // The canvas already exists, so it is being resumed
			canvas.showNotify();
        }
	}
    
    // Reads the More-Games-Name property
    private void readMoreGamesName()
    {
        // Maps two exact display strings to modes 2 and 1; any other value, or none, gives 0.
        String moreGamesName = getAppProperty("More-Games-Name");
        if (moreGamesName != null && moreGamesName.equals("Get More Games"))
            moreGamesMode = 2;
        else if (moreGamesName != null && moreGamesName.equals("More Glu Games"))
            moreGamesMode = 1;
        else
            moreGamesMode = 0;
    }
    
    public void destroyApp(boolean unconditional)
    {
        canvas.setState(3);
    }


    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public static WavesMIDlet getInstance(){
        return instance;
    }
    
    public static boolean clientLogoEnabled = false;
    public static boolean upsellEnabled = false;
    public static String upsellUrl;
    public static byte moreGamesMode = 0;
    
    /**
     * The value given to wapMode when a Wap-Type key equals 2.
     */
    private static byte wapTypeCode = 2;
    /**
     * Reset to 0 on the first start; a value of 0 forces upsell off.
     */
    private static int wapMode = 0;
    
    /**
     * The raw prefixed value is kept per instance; other classes read only the static boolean
     * derived from it.
     */
    private String cheatEnabledProp = "";
    public static boolean cheatEnabled = false;

    private String sprintScreenProp = "";
    public static boolean sprintScreen = false;
    
    // Read Fixed-Dtms-Value feature and update fixedDtms based on that value
    private String fixedDtmsProp = "";
    public static int fixedDtms = 0;

    public static String defaultLocale;
    public static Vector locales;

}
