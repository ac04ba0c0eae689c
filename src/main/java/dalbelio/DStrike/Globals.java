/*
 * Holds the game's shared state as static fields: layout coordinates for menus, help pages,
 * tooltips and indicator bars, text tables, high-score and name-entry settings, and the current
 * level and music flag. SettingsRecord reads and writes gCurrLevel, gIsMusic, gDefaultName and
 * MAX_USER directly, so these values are global across the program. The font manager, help display
 * and random generator are created lazily on their first request through the getters and reused
 * afterwards. loadImg wraps image loading so that a missing or broken resource yields null instead
 * of an exception.
 */
package dalbelio.DStrike;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Globals {
    /**
     * Starts at 1. SettingsRecord.saveLevel writes it as the saved level, and loadLevel reports a
     * saved 1 as 0.
     */
    public static int gCurrLevel=1;

	static int    gMenuTitleOffsetX=7;
	static int    gMenuTitleOffsetY=43;
	static int    gMenuX=68;
	static int    gMenuY=306;
	static int    gMenuW=108;
	static int    gMenuH=11;
	static  int   gMenuFlashInTicks=32;   
	static  int   gMenuItemsMax=7;   
	/**
	 * Sized once at class initialisation from gMenuItemsMax, so changing gMenuItemsMax later does
	 * not resize this array.
	 */
	static String gMenuItems[]=new String[gMenuItemsMax];   
	static String gMenuItemMus[]=new String[2];   
	static String gAboutText=null;   
   
	static  int   gHelpX=46;         
	static  int   gHelpY=56;         
	static  int   gHelpW=154;        
	static  int   gHelpSH=152;       
	static  int   gHelpBH=250;        
	static  int   gHelpBorder=2;     
	static  int   gHelpTitleY=72;
   
	static  int   gHelpNewlookStep1_X=150;   
	static  int   gHelpNewlookStep1_Y=21;    
	static  int   gHelpNewlookStep1_W=19;    
	static  int   gHelpNewlookStep1_H=159;   
	static  int   gHelpNewlookStep1_Offset=100; 
	static  int   gHelpNewlookStep2_X=100; 
	static  int   gHelpNewlookStep2_W=51;   
	static  int   gHelpNewlookStep2_Offset=52;   
	static  int   gHelpNewlookStep3_X=103;   
	static  int   gHelpNewlookStep3_SY=180;  
	static  int   gHelpNewlookStep3_BY=200;  
	static  int   gHelpNewlookStep3_W=5;     
	static  int   gHelpNewlookStep3_H=20;    
	static  int   gHelpNewlookStep3_Offset=72;   
	static  int   gHelpNewlookStep4_X=121;   
   
	static  int   gHelpNewlookRectMax=10;    
   
	/**
	 * Eight x positions, one per light. gHelpLightMax must stay equal to this array's length.
	 */
	static  	int  gHelpLightX[]			= { 53 , 71, 89, 107, 126, 145, 163, 182 };
	static        int   gHelpLightMax=8;           
	static        int   gHelpLightW		= 13;            
	static        int   gHelpLightH		= 4;             
	static        int   gHelpLightY		= 41;            
   
	static  int   gHelpNewlookBgColor[]	= { 230, 218, 0   }; 

	static  String gHelpMainText = "";
  
/**
 * Laid out as 24 newline-ended rows. statisticSeparators below puts a '-' on exactly the rows here
 * that hold the entries under each heading (rows 3-5, 9-11, 15-16 and 20-22, counting from 1), so
 * editing one string means editing the other row for row.
 */
static String  gStatItemsText=
        " |Состояние миссии:\n"+
        "  \n"+
        " <этап 1 \n"+
        " <этап 2 \n"+
        " <этап 3 \n"+
        "  \n"+
        " |уничтожено:\n"+
        "  \n"+
        " <террористов \n"+
        " <джипов \n"+
        " строений \n"+
        "   \n"+
        " |вертолет:\n"+
        "  \n"+
        " <броня \n"+
        " <топливо \n"+
        "  \n"+
        " |оружие:\n"+
        "  \n"+
        " <пулемет\n"+
        " <ракеты\n"+
        " <хеллфайры\n"+
        "  \n"+
        "  \n";   
   
/**
 * Has 23 rows against 24 in gStatItemsText, so the last blank row there has no counterpart here.
 */
static String statisticSeparators=
        "  \n"+
        "  \n"+
        " -\n"+
        " -\n"+
        " -\n"+
        "  \n"+
        "  \n"+
        "  \n"+
        " -\n"+
        " -\n"+
        " -\n"+
        "  \n"+
        "  \n"+
        "  \n"+
        " -\n"+
        " -\n"+
        "  \n"+
        "  \n"+
        "  \n"+
        " -\n"+
        " -\n"+
        " -\n"+
        "  \n";   
   
	/**
	 * The static block below fills slots 0 to 14 so that each slot initially holds its own index.
	 * The loop bound of 15 must match the array length.
	 */
	static int gParamsArray[] = new int[15];   
    static {
        // initialize the parameters array
        for (int i=0; i<15;i++)
            gParamsArray[i]=i;
    }   
   
	static String gLoadingText="\nLoading 2 level\n";   
	static  int gLoadW=104;   
	static  int gTooltipH=56;   
	static  int toolTipIndex=0;   
   
	static public final int MAX_USER=9;  
	static public String gDefaultName = "аноним";    
	static public boolean gIsMusic = true;    

    /**
     * Returns null when the image cannot be created, after printing the exception message, so
     * callers must check for null. Garbage collection is requested on both the success and the
     * failure path.
     */
    public static Image loadImg(String file) {
        Image img = null;
        try {
            img = Image.createImage(file);
        } catch (Exception x) {
            System.out.println(x.getMessage());
        }
        Runtime.getRuntime().gc();
        
        return img;
    }


	/**
	 * Unlike the other fields, this one belongs to each instance rather than to the class.
	 */
	public int numUnits=0;   
	/**
	 * Top-left anchor for MIDP drawImage and drawString calls.
	 */
	public static final int GALIGN=Graphics.TOP|Graphics.LEFT;      
	protected static FontManagerAdv gFont=null;   
	protected static Random gRnd=null;   
	protected static HelpDisplay gHelp=null;   
	public Globals() 
	{   
	    super();
	}   
    
	/**
	 * Creates the font manager on the first call and returns that same instance afterwards.
	 * getHelp and rndFromRange use the same lazy creation.
	 */
	public static FontManagerAdv getFont(){                                     
	    if (gFont==null){                                                          
	        gFont=new FontManagerAdv();                                                 
	    }                                                                         
	    return gFont;    
	}

	public static HelpDisplay getHelp(){                                     
	    if (gHelp==null){                                                          
	        gHelp=new HelpDisplay();                                                 
	    }                                                                         
	    return gHelp;    
	}
    
	public static int rndFromRange(int range){                                 
	    if (gRnd==null){                                                          
	        gRnd = new Random();                                                  
	    }                                                                         
	    // Masking the sign bit makes the value non-negative before the modulo, giving a result
	    // from 0 to range-1. For example, nextInt() = -5 becomes 2147483643, and with range 10 the
	    // result is 3. A range of 0 throws ArithmeticException.
	    return (gRnd.nextInt() & 0x7FFFFFFF) % range;  
	}                                                                             

	/**
	 * Each of these sequences is three numeric key codes in order.
	 */
	static int[] gCheatNextLevel={Canvas.KEY_NUM1,Canvas.KEY_NUM0,Canvas.KEY_NUM1};
	static int[] gCheatIDDQD={Canvas.KEY_NUM0,Canvas.KEY_NUM1,Canvas.KEY_NUM0};
	static int[] gCheatIDDKFA={Canvas.KEY_NUM1,Canvas.KEY_NUM1,Canvas.KEY_NUM1};


	static int nImages=3;   
	/**
	 * Three paths, matching nImages.
	 */
	static String imageFile[] =
	   {   
		"/help1.png",   
		"/help2.png",   
		"/help3.png"   
	   };   
   
	static boolean isSound = true;
	static boolean isLights= true;
	/**
	 * These arrays hold 8 entries, while SettingsRecord sizes its tables by MAX_USER, which is 9.
	 */
	static int maxUsers=8;   
	static boolean inputName=false;
	static String userNames[]=new String [maxUsers];
	static int scoreValues[]= new int [maxUsers];

	/**
	 * Indexed by digit: keys[d] lists the characters that key d cycles through, ending with the
	 * digit itself. For example, keys[2] gives a, b, c and then 2, and keys[1] starts with a
	 * space.
	 */
	final static public String keys[] ={"0"," 1","abc2","def3","ghi4","jkl5","mno6","pqrs7","tuv8","wxyz9"};   

	//delay between several keypress on the same key
	final static public  long inputDelay=750;
	final static public  int gNameLength=6;
	final static public  int cursorColor=0;
	final static public  int cursorHeight=10;


	static String gMapHelpText="";   
	static String gMapHelpMain="";   
	static String gMapHelpLevel[]=new String[4];   

	public static int CurrentMessage=0;   
	public static boolean drawToolTipButtons=true;   
	public static String ToolTipMessages[];   
	public static String gTooltipFirstLev1[]=null;   
	public static String gTooltipLev1Mission1[]=null;	   
	public static String gTooltipLev1Mission2[]=null;   
	public static String gTooltipLev1Mission3[]=null;   
   
   
	public static String gTooltipLev2Mission1[]=null;  
	public static String gTooltipLev2Mission2[]=null;   
                                               
	public static String gTooltipLev3Mission1[]=null;  
                                              
	public static String gTooltipFourthLevel[]=null;      
	public static String gTooltipLev4Mission1[]=null;     
	public static String gTooltipLev4Mission2[]=null;     
	public static String gTooltipLev4Mission3[]=null;      

	public static String gGameOverString;
    public static String gNewRec;
    public static String gNoRec;



	//--------------------------------------------------------------------------   
	// INDICATORS   
	//--------------------------------------------------------------------------   
    public static final int fuelBarLeft=68;//x coordinate of the left top corner of the fuel bar   
    public static final int fuelBarTop=17;//y coordinate of the left top corner of the fuel bar   
    public static final int fuelBarWidth=44;   
    public static final int fuelBarHeight=7;   
    /**
     * Green in 0xRRGGBB form, as taken by Graphics.setColor.
     */
    public static final int fuelBarColor=0x00FF00;   
   
	//damage bar   
    public static final int damageBarMovingStep=5;   
    public static int damageBarCurrentPosition=0;   
    public static int damageBarHeight=33;   
                                               
    public static long lastHelicLifeUpdateTime=-1;   
    public static final long showDamageBarDelay=1000;   
	public static int lastHelicLife=-1;   
	//weapon bar   
    public static final int weaponBarMovingStep=5;   
    public static int weaponBarCurrentPosition=0;   
    public static int weaponBarHeight=33;           
                                                    
    public static long lastWeaponUpdateTime=-1;     
    public static int weaponBarFlag=1;              
                                                   
    public static final long showWeaponBarDelay=1000;  //delay while current weapon is selected and displayed                                        
	public static boolean autoHidePanels=true;
	//    text continuation   
    public static int currentTextHeight=-1;   
    public static int currentTextWindowHeight=-1;      

}
