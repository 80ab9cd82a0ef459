/*
 * Builds and runs an on-screen keypad view. The constructors store display options and call
 * initKeypad. initKeypad fills a character buffer from the BaseActivity string table for the
 * keypad type, inserts blank keys at random or caller-given positions, inflates the layout,
 * measures the screen in DetectResolution and then lays out the key buttons in
 * createKeyboardLayOut. DetectResolution must run before the layout step, because it sets
 * keyScale, spacing, margins and the columnOffsets used to size keys. Character keys are stored in
 * keyInfoMap with computed touch rectangles; onInterceptTouchEvent hit-tests touches against that
 * map, moves a highlight and reports released keys to the IKeypadActionListener, while onClick
 * reports keys that use this view as their click listener.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.a.DebugLog;
import com.quarira.transkey.ui.BaseActivity;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A RelativeLayout that owns its key buttons and acts as click and touch listener for them, so
 * every key press is routed through this class before it reaches keypadListener.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Special key codes are negative so they never collide with character keys, whose keyId is
     * their non-negative index keyCharStart; setKeyHighlight and setPressedBackground only touch
     * keys with keyId >= 0.
     */
    public static final int     KEY_CLEAR           = -1;
    public static final int     KEY_SHIFT           = -2;
    public static final int     KEY_NUMERIC_TOGGLE  = -3;
    public static final int     KEY_SPACE           = -4;
    public static final int     KEY_ENTER           = -5;
    public static final int     KEY_DELETE          = -6;
    public static final int     KEY_ALT_TOGGLE      = -7;
    public static final int     KEY_LONG_CLICK      = -8;
    public static final int     KEY_BLANK           = -9;

    /**
     * In the bottom-row loop, an entry with this code is passed over and the following layout
     * entry is drawn in that iteration instead.
     */
    public static final int     KEY_SKIP            = -10;

    /* Resource names of the row layouts. */
    final static String[] ROW_IDS = new String[]{ RecycleUtils.unscramble(""),
    	PopupWindows.unscramble(""), RecycleUtils.unscramble(""),
    	PopupWindows.unscramble(""), RecycleUtils.unscramble("") };

    /**
     * SPACE_IMAGE is the blank-key image for keypad type 4 and BLANK_IMAGE for the others;
     * applyKeyImage gives BLANK_IMAGE the same drawable for its pressed state.
     */
    static    String    SPACE_IMAGE                 = "";
    static    String    BLANK_IMAGE                 = "";
     
    /**
     * Indexes into IMAGE_PREFIXES, picking the drawable-name prefix for each kind of key.
     */
    static int PREFIX_LOWER = 0;
    static int PREFIX_UPPER = 1;
    static int PREFIX_DIGIT = 2;
    static int PREFIX_SYMBOL = 3;
    static int PREFIX_SPACE = 4;
    static int PREFIX_ROW = 5;
    static int PREFIX_ALT = 6;


	/**
	 * Prefixes for drawable resource names; a key's image name is a prefix followed by an index or
	 * suffix, e.g. the lowercase prefix plus 2 for 'c'.
	 */
	static String[]	IMAGE_PREFIXES = new String[] { 
        PopupWindows.unscramble(""),
        RecycleUtils.unscramble(""),
        PopupWindows.unscramble(""),
        RecycleUtils.unscramble(""),
        PopupWindows.unscramble(""),
        RecycleUtils.unscramble(""),
        PopupWindows.unscramble(""),

	}; 
	

    /**
     * Column count for every keypad type except 4, which uses 4 columns in both
     * createKeyboardLayOut and DetectResolution.
     */
    private final int maxKeysPerRow                  = 11;
    private final int firstRowCount                  = 4;
    private final int secondRowCount                 = 4;
    private final int thirdRowCount                  = 4;
    private final int rowKeyLimit                    = 10;

    static int rowLengths[] = { BaseActivity.STRING_TABLE5.length, BaseActivity.STRING_TABLE6.length, 
		 BaseActivity.STRING_TABLE7.length,
		 BaseActivity.STRING_TABLE8.length, BaseActivity.STRING_TABLE9.length };

    // reference screen dimensions
    private final float         referenceWidth      = 480.0f;
    /**
     * Reference sizes for charScaleRate: screen width divided by 480 in portrait or by 800 in
     * landscape, so a 720 px wide portrait screen gives 1.5.
     */
    private final float         referenceHeight     = 800.0f;
    
    /**
     * Layout tables hold one {image suffix, key code} pair per bottom-row key; LAYOUT_DEFAULT
     * entries 0 and 1 also supply the two function keys that frame row 3.
     */
    static final int [][] LAYOUT_DEFAULT = { 

	};

    static final int [][] LAYOUT_NINE = { 

	};

    static final int [][] LAYOUT_FOUR = { 

	};

    /**
     * resources, context and packageName are set in initKeypad and are needed by every
     * getIdentifier lookup after that.
     */
    Resources                               resources;
    /**
     * Cleared by createKeyboardLayOut when KeypadView.supportLevel is not 2; isSupported reports
     * it.
     */
    private boolean                         supported               = true;
    Context                                 context;	
    /**
     * movedOffKey becomes true once a touch that started on pressedKey is over a different key (or
     * no key), which decides how ACTION_UP is handled.
     */
    protected boolean                       movedOffKey;
    protected KeyButton                     pressedKey;

    /**
     * Selects the source string table (types 4 to 9), the bottom-row layout table, the column
     * count and the image sets.
     */
    public int                                keypadType;
    IKeypadActionListener                   keypadListener;
    private KeyButton                       highlightedKey          = null;
    /**
     * Maps a character code to its KeyButton for hit-testing; only entries added by KeyInfoAddList
     * are here, and a repeated code replaces the earlier key.
     */
    Map<Integer, Object>                    keyInfoMap              = new HashMap<Integer, Object>();
    /**
     * Characters that are shown as blank keys; filled from TransKeyDialog.dummyString and
     * consulted only for keypad type 9.
     */
    private String                          allowedChars            = "";
    /**
     * Per-row-group count of character keys turned into blanks by isAllowedChar, grouped by key
     * index ranges 0-8, 9-18, 19-27 and 28-31.
     */
    private int[]                           blankCounts             = new int[4];  
    /**
     * Column number (starting at 1) mapped to the pixel width of that many keys plus the gaps
     * between them; built in DetectResolution and read by snapToColumn.
     */
    Map<Integer,Integer>                    columnOffsets;
    private float                           keypadWidth             = 0;

    View                                    keypadView;
    /**
     * Key characters in layout order, where a ' ' entry becomes a blank key; it is read once, in
     * order, by createKeyboardLayOut.
     */
    StringBuffer                            keyChars;
    /**
     * Number of blanks the random insertion aims for in the type 7, 8 and general branches of
     * insertRandomSpaces.
     */
    int                                     targetLength            = 4;
    int                                     topPadding              = 0;
    int 									extraMargin             = 0;
    int 									leftEdgeMargin          = 0;

    String                                  packageName;

    LayoutInflater      layoutInflater;
    private static final String EMPTY_TEXT = ""; 
    private static final String EMPTY_TAG = "";

    /**
     * Pressed-state background resource ids, resolved by loadKeyResources.
     */
    private int pressedBgDefault, pressedBgType4;

    DeviceProfile screenMetrics;

    int deviceTier = 0;

    int screenWidth = 0;
    float density = 0;
    float scaleFactor = 1.0f;
    /**
     * Factor converting a drawable's intrinsic pixels to on-screen pixels; every key width and
     * height is multiplied by it.
     */
    float keyScale = 0.0f;
    private float charScaleRate = 0.0f;  

    /**
     * Gaps in pixels between keys, derived from keyScale in DetectResolution; spacing separates
     * character keys, spacingOther function keys and rowSpacingType4 keys on type 4.
     */
    int spacing = 0;
    int rowSpacingType4 = 0;
    int spacingOther = 0;
    int keyMargin = 0;
    int extraKeyMargin = 0;
    boolean  shuffleFlag = false;
    /**
     * Extra bottom margin applied to row 3 by applyMargins, which caps it at 50 and writes the cap
     * back to this field.
     */
    int bottomExtra   = 0;
    private int rowGap = 0;
    private int topOffset = 0;
    private boolean accessibleLabels = false;
    private boolean randomLayout = false;
    boolean secureMode = false;

    int maxWidth = 0;
    boolean soundDisabled = false;
    /**
     * 1 makes onInterceptTouchEvent defer to the default handling and gives character keys a
     * state-list background; other values use manual highlighting.
     */
    int interceptMode = 0;

    boolean altLabels = false;

    /**
     * Picks which suffix, if any, is appended to certain bottom-row image names.
     */
    int variant = 0;

    private int normalBgDigit;
    private int normalBgAlt;
    private int normalBgType4;

    		
    /**
     * Creates all key buttons. It needs keyChars filled, the layout inflated and DetectResolution
     * already run. It reads keyChars over four rows (three for type 4), adding function keys at
     * both ends of row 3, and then fills the bottom row from the layout table, starting after the
     * entries row 3 already used.
     */
    protected void createKeyboardLayOut() {

    	// Without support level 2 no keys are built; the toast informs the user and isSupported
    	// then returns false.
    	if(KeypadView.supportLevel != 2) {
    		Toast.makeText(context, PopupWindows.unscramble(""),
                    Toast.LENGTH_LONG).show();
 
    		supported = false;
    		return;
    	}
    	
        allowedChars = TransKeyDialog.dummyString;   

        int [][] keyboardLayout = LAYOUT_DEFAULT;
        int keyCols = maxKeysPerRow;

        // Type 4 uses its own four-column layout table; type 9 and the rest use eleven columns
        // with LAYOUT_NINE or LAYOUT_DEFAULT.
        if(keypadType == 4) {        	
            keyboardLayout = LAYOUT_FOUR;
            keyCols = 4;
            resources.getIdentifier(SPACE_IMAGE, RecycleUtils.unscramble(""), packageName);   
        }
        else if(keypadType == 9) {        	
            keyboardLayout = LAYOUT_NINE;
            resources.getIdentifier(BLANK_IMAGE, PopupWindows.unscramble(""), packageName);   
        }
        else {
        	keyboardLayout = LAYOUT_DEFAULT;
            resources.getIdentifier(BLANK_IMAGE, PopupWindows.unscramble(""), packageName);               
        }
        
        // Upper bound on character keys: once keyCharStart reaches the table length, the row
        // stops, e.g. a 40-entry table yields at most 40 character keys however many blanks were
        // inserted.
        int rowStringLength = 0;
        
        switch(keypadType) {
        
        case 4:
        	rowStringLength = BaseActivity.STRING_TABLE4.length;
        	break;
        	
        case 5:
        	rowStringLength = BaseActivity.STRING_TABLE5.length;
        	break;
        	
        case 6:
        	rowStringLength = BaseActivity.STRING_TABLE6.length;
        	break;
        	
        case 7:
        	rowStringLength = BaseActivity.STRING_TABLE7.length;
        	break;
        	
        case 8:
        	rowStringLength = BaseActivity.STRING_TABLE8.length;
        	break;
        	
        case 9:
        	rowStringLength = BaseActivity.STRING_TABLE9.length;
        	break;
        }
        
        // Background ids must be resolved before applyKeyImage, because it applies them to
        // character keys through setPressedBackground or setKeyHighlight.
        loadKeyResources();
        
        String imgAddr = null;
        // Number of bottom-row layout entries already placed in the character rows.
        int layoutCol = 0;
    	// keyCharStart numbers character keys only and becomes each key's keyId; srcIdx walks
    	// keyChars including blanks.
    	int keyCharStart = 0;
    	int srcIdx = 0;

        /* Set up the rows in the top section with character keys. */
        for (int row = 0; row < 4; ++row)
        {
           	// Type 4 has only three character rows; its bottom row comes from LAYOUT_FOUR.
           	if( ((keypadType == 4) && (row == 3)) )         		
          		break;

            /* Get the LinearLayout that holds this row. */
            LinearLayout rowView = (LinearLayout) findViewById(this.resources.getIdentifier(
                    ROW_IDS[row], RecycleUtils.unscramble(""), packageName));

            // Each column consumes one keyChars entry, so blanks take up grid positions just as
            // character keys do.
            for (int col = 0; col < keyCols; ++col) {
            /* Create the row layout object that holds the key object. */

            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

            // Both parameter sets get their margins here: buttonParams for the row 3 function keys
            // and keyParams for character and blank keys.
            applyMargins(buttonParams, keyParams, col, row);

        /* Special keys in the last row of the top section. */
            if (( row == 3))
            {

                // Column 0 of row 3 first gets a function key ahead of the characters; the
                // character for this column is still added after it in the same iteration.
                if (col == 0) {
                   	if( keypadType ==6 || keypadType ==8) {
						if(altLabels)
                    		imgAddr = IMAGE_PREFIXES[PREFIX_ROW] + PopupWindows.unscramble("");           		
                   		else
                   			imgAddr = IMAGE_PREFIXES[PREFIX_ROW] + EMPTY_TEXT;
                   		
                   	}
                	else {
                		imgAddr = IMAGE_PREFIXES[PREFIX_ROW] + RecycleUtils.unscramble("");
                	}
            		
                   	// The key code comes from the first default layout entry, and layoutCol is
                   	// advanced so the bottom-row loop does not draw that entry again.
                   	KeyButton key = new KeyButton(context, LAYOUT_DEFAULT[0][1]); 
                    String imgAddrPressed = imgAddr + PopupWindows.unscramble("");
                    Rect imageSize = applyKeyImage(key, imgAddr, imgAddrPressed);
                    key.setOnClickListener(this);
                    buttonParams.width = snapToColumn( Math.round(keyScale * imageSize.right) ) ;
                    buttonParams.height = Math.round(keyScale * imageSize.bottom);
                    key.setLayoutParams(buttonParams);
                    key.setFocusable(false);
					if(keypadType ==6 || keypadType ==8) {
						key.setContentDescription(RecycleUtils.unscramble("")); 
					}
					else {						
						key.setContentDescription(PopupWindows.unscramble(""));
					}
                    rowView.addView(key);
                    if(soundDisabled) {
                    	key.setSoundEffectsEnabled(false);
                    }
                    ++layoutCol;
                         // The function key's scaled width, e.g. 90 image pixels at scale 1.5
                         // gives 135; KeyInfoAddList uses it to shift touch columns on row 3.
                         extraKeyMargin = Math.round( keyScale * (imageSize.right - imageSize.left) ) ;       	
                }

                // Column 8 closes row 3 with the second layout entry and breaks, so row 3 holds at
                // most eight keyChars entries between the two function keys.
                if (col == 8)
                {
                	imgAddr = IMAGE_PREFIXES[PREFIX_ROW] + LAYOUT_DEFAULT[1][0];

                   	KeyButton key = new KeyButton(context, LAYOUT_DEFAULT[1][1]); 
                    String imgAddrPressed = imgAddr + RecycleUtils.unscramble("");
                    Rect imageSize = applyKeyImage(key, imgAddr, imgAddrPressed);
                    key.setOnClickListener(this);
                    buttonParams.width = snapToColumn( Math.round(keyScale * imageSize.right) ) ;
                    buttonParams.height = Math.round(keyScale * imageSize.bottom);
                    key.setLayoutParams(buttonParams);
                    key.setFocusable(false);

                    if(accessibleLabels)
                    	key.setContentDescription(PopupWindows.unscramble(""));
                    else
                    	key.setContentDescription(RecycleUtils.unscramble(""));
 
                    rowView.addView(key);
                    if(soundDisabled) {
                    	key.setSoundEffectsEnabled(false);
                    }
                    ++layoutCol;
                    break;
                }
            }
	        // When keyChars is exhausted the row ends; each later row then ends at its first
	        // column, after row 3 has added its column-0 function key.
	        if (srcIdx >= keyChars.length())
                	break;

        	char rawChar = keyChars.charAt(srcIdx++);
            
            // A blank key gets a touch listener but no click listener, is not put in keyInfoMap
            // and does not advance keyCharStart.
            if(rawChar == ' ') {

            	KeyButton key = new KeyButton(context, KEY_BLANK); 
                if(keypadType == 4) {
                	imgAddr = SPACE_IMAGE;
               }
                else
                    imgAddr = BLANK_IMAGE;

                Rect imageSize = applyKeyImage(key, imgAddr, imgAddr);
                key.setOnTouchListener(this);
                keyParams.width = snapToColumn( Math.round(keyScale * imageSize.right) ) ;
                keyParams.height = Math.round(keyScale * imageSize.bottom);
                key.setLayoutParams(keyParams);


                if (accessibleLabels)
                    key.setContentDescription(EMPTY_TEXT);
                else
                    key.setContentDescription(EMPTY_TAG);
                rowView.addView(key);
            }
            else {
            	// Stops the row once as many character keys as the table has entries have been
            	// made.
            	if(rowStringLength <= keyCharStart) {		              	
            		break;
            	}

            	// The stored character is passed through TransKeyCipher.DEC_WORD, and the result
            	// decides the image name, the label and the hit-test code.
            	char keyChar = (char) TransKeyCipher.DEC_WORD(rawChar);

              	// Letters map to an image index by their offset from 'a' or 'A', e.g. 'c' gives
              	// lowercase image 2.
              	if( Character.isLowerCase(keyChar)) {
            		imgAddr = IMAGE_PREFIXES[PREFIX_LOWER] + (keyChar - 'a');
            	}    		

            	else if(Character.isUpperCase(keyChar)) {                		
            		imgAddr = IMAGE_PREFIXES[PREFIX_UPPER] + (keyChar - 'A');
            	}    		
            	else if(Character.isDigit(keyChar)) {                		
            		// Digits are named by key position, not by digit value, so the image follows
            		// keyCharStart.
            		if( keypadType == 4) {
        				imgAddr = IMAGE_PREFIXES[PREFIX_SPACE] + keyCharStart;
        			}    
            		else
            			imgAddr = IMAGE_PREFIXES[PREFIX_DIGIT] + keyCharStart;
            	}    		
            	else if(Character.isSpace(keyChar)) {
            		// keeps the previous image name
            	}
            	else {
            		// Other characters at positions 10 to 20 use the digit prefix with that
            		// position; at 21 and above the index drops by 11 (position 25 gives symbol
            		// image 14); below 10 the symbol prefix takes the position as is.
            		if((keyCharStart>=10) && (keyCharStart < 21) ) {
            			int idx = keyCharStart;    			
            			imgAddr = IMAGE_PREFIXES[PREFIX_DIGIT] + idx;
            		}
            		
            		else {
            			int idx = keyCharStart;
            			if(keyCharStart >= 21)
            				idx -= 11;
            			imgAddr = IMAGE_PREFIXES[PREFIX_SYMBOL] + idx;
            		}
            	}    		

              	KeyButton key = null;
               	
               	// keyId is the running character index, always non-negative here, which marks this
               	// as a character key for the background methods.
               	key = new KeyButton(context, keyCharStart);

            	if(accessibleLabels)
            	    key.setContentDescription(mapLabel(String.valueOf(keyChar)));
            	else
            		key.setContentDescription(PopupWindows.unscramble(""));

       			// isAllowedChar is false for every type but 9, so on those types each character
       			// key gets click and touch listeners; on type 9 a listed character is drawn blank
       			// and recoded as KEY_BLANK.
       			if(!isAllowedChar(keyChar)) {                			
       				key.setClickable(true);
       		        key.setOnTouchListener(this);
       		        key.setOnClickListener(this);
       			}
       			else {
       				imgAddr = BLANK_IMAGE;
       				// Counts the blank in a group chosen by the key's original index, before keyId
       				// is overwritten.
       				if (key.keyId <= 8)
                        ++blankCounts[0];
                    else if (key.keyId <= 18)
                        ++blankCounts[1];
                    else if (key.keyId <= 27)
                        ++blankCounts[2];
                    else if (key.keyId <= 31)
                        ++blankCounts[3];              				
       				key.keyId = KEY_BLANK;
       			}
       		
       			// applyKeyImage treats the key as a character key, with a foreground image, unless
       			// keyId is negative or the image is the blank image.
       			String imgAddrPressed = imgAddr + RecycleUtils.unscramble("");                
               Rect imageSize = applyKeyImage(key, imgAddr, imgAddrPressed);
               // Character keys use the scaled image size directly and are not snapped to
               // columnOffsets.
               keyParams.width = Math.round(imageSize.right * keyScale);
               keyParams.height = Math.round(imageSize.bottom * keyScale);

               key.setLayoutParams(keyParams);

               key.setFocusable(false);

               rowView.addView(key);
                // Advances only for real character keys, keeping keyIds and image indexes
                // contiguous.
                ++keyCharStart;

                // The decoded character becomes the key code for hit-testing, with the grid row
                // and column used to place the touch rectangle.
                KeyInfoAddList(key, keyChar, imgAddr, row, col);
                if(soundDisabled) {
                	key.setSoundEffectsEnabled(false);
                }
            }
        }}

            // The bottom row is built from the layout table, starting at layoutCol so entries
            // already used on row 3 are skipped.
            LinearLayout rowView = (LinearLayout) findViewById(this.resources.getIdentifier(
            		ROW_IDS[4], PopupWindows.unscramble(""), packageName));
            
           // Only the first bottom-row key gets the outer left margin; the rest are separated by
           // the keypad's spacing.
           boolean bFirst = false;
            
            for (int col = layoutCol; col < keyboardLayout.length; ++col) {
            	
            	if(keyboardLayout[col][1] == KEY_SKIP)
            		col++;
            	
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

                // Bottom-row keys get keyMargin above and below, independent of rowGap and
                // bottomExtra.
                keyParams.bottomMargin = keyParams.topMargin  = keyMargin;
            	
                if(bFirst == false) {
                	bFirst = true;
                	keyParams.leftMargin = leftEdgeMargin;
                	keyParams.rightMargin = 0;
                }
                else {
                	if(keypadType == 4) {
                    	keyParams.leftMargin = rowSpacingType4;
                    	keyParams.rightMargin = 0;
                    }
                    else {
                    	keyParams.leftMargin = spacingOther;
                    	keyParams.rightMargin = 0;
                    }            	
                	bFirst = true;
                    
                }

              // Type 4 bottom-row images use the alternate prefix; the others use the row prefix
              // with the layout suffix.
              if(keypadType == 4) {
            	  imgAddr = IMAGE_PREFIXES[PREFIX_ALT] + keyboardLayout[col][0];
              }
              else {
            	  imgAddr = IMAGE_PREFIXES[PREFIX_ROW] + keyboardLayout[col][0];
              }

               int keyID = keyboardLayout[col][1];
               KeyButton key = new KeyButton(context, keyID); 

              // For a fixed set of image names the variant appends a matching suffix; variant 0,
              // or any value above 7, leaves the name unchanged.
              if(imgAddr.equals(RecycleUtils.unscramble("")) || imgAddr.equals(PopupWindows.unscramble("")) 
            		  || imgAddr.equals(RecycleUtils.unscramble("")) || imgAddr.equals(PopupWindows.unscramble(""))
            		      || imgAddr.equals(RecycleUtils.unscramble("")) || imgAddr.equals(PopupWindows.unscramble(""))
            		  	  || imgAddr.equals(RecycleUtils.unscramble("")) || imgAddr.equals(PopupWindows.unscramble(""))
            		  	  || imgAddr.equals(RecycleUtils.unscramble("")) || imgAddr.equals(PopupWindows.unscramble("")) )         		
            	  switch(variant) {
            	  case 1:
            		   imgAddr = imgAddr + RecycleUtils.unscramble("");
                       break;
                  case 2:
                imgAddr = imgAddr + PopupWindows.unscramble("");
                  break;
                  case 3:
                  imgAddr = imgAddr + RecycleUtils.unscramble("");
                  break;
                  case 4:
                	  imgAddr = imgAddr + RecycleUtils.unscramble("");
                  break;
                  case 5:
                  imgAddr = imgAddr + RecycleUtils.unscramble("");
                  break;
                  case 6:
                  imgAddr = imgAddr + PopupWindows.unscramble("");
                  break;
                  case 7:
                  imgAddr = imgAddr + PopupWindows.unscramble("");
                  break;
                  default:
                	  break;
            	  }
               
                 String imgAddrPressed = imgAddr + PopupWindows.unscramble("");   

                Rect imageSize = applyKeyImage(key, imgAddr, imgAddrPressed);

                key.setOnClickListener(this);
                // The last key mirrors the left edge margin on its right so the row is symmetric.
                if (col == keyboardLayout.length - 1)
                    keyParams.rightMargin = leftEdgeMargin;
                // Function-key widths are snapped to a column boundary so the bottom row lines up
                // with the character grid.
                keyParams.width = snapToColumn( Math.round(keyScale * imageSize.right) ) ;
                keyParams.height = Math.round(keyScale * imageSize.bottom);

                key.setLayoutParams(keyParams);

                key.setFocusable(false);

               // Function keys get a label per key code; other codes keep whatever the next block
               // assigns.
               if(key.keyId == KEY_CLEAR)
                    key.setContentDescription(RecycleUtils.unscramble(""));
                else if(key.keyId == KEY_SHIFT)
                    key.setContentDescription(PopupWindows.unscramble(""));
                else if(key.keyId == KEY_NUMERIC_TOGGLE)
                    key.setContentDescription(RecycleUtils.unscramble(""));
                else if(key.keyId == KEY_ENTER)
                    key.setContentDescription(PopupWindows.unscramble(""));
                else if(key.keyId == KEY_SKIP) 
                	key.setContentDescription(RecycleUtils.unscramble(""));
                else if(key.keyId == KEY_LONG_CLICK) 
                	key.setContentDescription(PopupWindows.unscramble(""));

                // With accessible labels only the space key gets an extra description; otherwise
                // every key outside the listed function codes gets one shared description.
                if(accessibleLabels) {
                	if(key.keyId == KEY_SPACE)
                	{
                		key.setContentDescription(RecycleUtils.unscramble(""));
                	}
                }
                else {
                	if(key.keyId != KEY_CLEAR && key.keyId != KEY_SHIFT && key.keyId != KEY_NUMERIC_TOGGLE
        				&& key.keyId != KEY_ENTER && key.keyId != KEY_SKIP && key.keyId != KEY_LONG_CLICK )
        	                key.setContentDescription(RecycleUtils.unscramble("")); 
                }


                rowView.addView(key);
                // Only the KEY_LONG_CLICK entry is made long-clickable.
                if (keyboardLayout[col][1] == KEY_LONG_CLICK)
                	key.setLongClickable(true);
                if(soundDisabled) {
                	key.setSoundEffectsEnabled(false);
                }
        }
    }

    /**
     * Sets margins for one grid cell. Every key gets keyMargin plus rowGap on top; row 0 character
     * keys also get topOffset. Column 0 starts at leftEdgeMargin, except row 3 character keys on
     * non-type-4 keypads, which follow a function key and so use plain spacing. Row 3 may also get
     * bottomExtra below it.
     */
    private void applyMargins(LinearLayout.LayoutParams buttonParams,
            LinearLayout.LayoutParams keyParams, int col, int row) {
        keyParams.topMargin = keyMargin + rowGap;
        keyParams.bottomMargin = 0;
        buttonParams.topMargin = keyMargin + rowGap; 
        buttonParams.bottomMargin = 0;

        if(row == 0) {
        	keyParams.topMargin = keyParams.topMargin + topOffset;
        }

        if (col == 0) {
            buttonParams.leftMargin = leftEdgeMargin;
            buttonParams.rightMargin = 0;
            if ((row == 3) && (keypadType != 4)) {
                keyParams.leftMargin = spacing;
                keyParams.rightMargin = 0;
            } else {
                keyParams.leftMargin = leftEdgeMargin;
                keyParams.rightMargin = 0;
            }
        } else {
            if (keypadType == 4) {
                keyParams.leftMargin = rowSpacingType4;
                keyParams.rightMargin = 0;
                buttonParams.leftMargin = spacingOther;
                buttonParams.rightMargin = 0;
            }
            else {
                keyParams.leftMargin = spacing;
                keyParams.rightMargin = 0;
                buttonParams.leftMargin = spacingOther;
                buttonParams.rightMargin = 0;
            }
        }

        if (row == 3) {

            DebugLog.logDebug("", RecycleUtils.unscramble("") + screenWidth + PopupWindows.unscramble("") 
            		+ deviceTier + RecycleUtils.unscramble("") + bottomExtra);
            // Without a detected device tier or screen width, row 3 keeps a zero bottom margin.
            if(deviceTier == 0 || screenWidth == 0) 
                return;

            if(bottomExtra<1)
                return;
            
            // Caps the extra margin at 50, e.g. 70 becomes 50, and stores the cap in the field for
            // later calls.
            if(bottomExtra >= 50) {
                bottomExtra = 50;
                DebugLog.logDebug("", PopupWindows.unscramble("")+bottomExtra);                
                keyParams.bottomMargin = bottomExtra;
                buttonParams.bottomMargin = bottomExtra;
                return;
            } 

            DebugLog.logDebug("", RecycleUtils.unscramble("") + bottomExtra);

            keyParams.bottomMargin = bottomExtra;
            buttonParams.bottomMargin = bottomExtra;
        }
    }

    /**
     * Fills the key characters, inflates the keypad layout and builds the keys.
     */

    private void initKeypad(int keyboardType, int passwordLength, StringBuffer positionsIn
            , int extraMargin, boolean addleftLine, boolean disableSound, int interceptMode) {

        // Fields read during the layout build (type, target length, sound and intercept settings)
        // are stored first, because everything below uses them.
        keypadType = keyboardType;

        this.targetLength = passwordLength;
         // Capacity 50 leaves room for a table plus inserted blanks; a StringBuffer grows if more
         // is needed.
         keyChars = new StringBuffer(50);

        this.extraMargin = extraMargin;

        this.shuffleFlag = addleftLine;
        this.soundDisabled = disableSound;
        this.interceptMode = interceptMode;

        // build dynamic keypad data
        switch (keypadType)  {
           // Each table entry is an int code stored as one char, so keyChars.length() equals the
           // table length before blanks are added.
           case 4:
            {
                for (int c : BaseActivity.STRING_TABLE4) 
                {
                	keyChars.append((char) c);
                }
            }

        	break;

           case 5:
           {
                for (int c : BaseActivity.STRING_TABLE5) 
                {
                	keyChars.append((char) c);
                }
            }

        	break;
           case 6:
           {
                for (int c : BaseActivity.STRING_TABLE6) 
                {
                	keyChars.append((char) c);
                }
            }

        	break;
           case 7:
           {
                for (int c : BaseActivity.STRING_TABLE7) 
                {
                   	keyChars.append((char) c);
                }
            }

        	break;
           case 8:
            {
                for (int c : BaseActivity.STRING_TABLE8) 
                {
                   	keyChars.append((char) c);
                }
            }

        	break;

        	case 9:
            {
                for (int c : BaseActivity.STRING_TABLE9) 
                {
                	keyChars.append((char) c);
                }
            }
        	break;
         }

        // Context, resources and package name must be set before inflating the layout and before
        // any resource lookup in the build steps.
        context = getContext();
        resources = getResources();
        packageName = context.getPackageName();
        
        // With no template the blanks are placed at random; with a template the blank positions of
        // an earlier layout are reproduced.
        if(positionsIn == null) {
            insertRandomSpaces();
        }
        else {
        	copySpaceMarks(positionsIn,keyChars);
        }

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
         
        // The inflated layout provides the row LinearLayouts that createKeyboardLayOut and
        // getSpaceKey find by resource id.
        int layout = this.resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), packageName);

        layoutInflater = (LayoutInflater)context.getSystemService(PopupWindows.unscramble(""));

      	keypadView = layoutInflater.inflate(layout, null);

      	addView(keypadView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));


        // Screen metrics must come before building keys, since key sizes use keyScale and
        // columnOffsets.
        DetectResolution();
        
        createKeyboardLayOut();
        
        // Lets the keypad itself receive touches; onTouch returns false, so the events are not
        // consumed there.
        setOnTouchListener(this);

    }

    // Inserts a blank at every position where the given layout has one.
    private void copySpaceMarks(StringBuffer positionsIn, StringBuffer original) {

    	// Walking left to right and inserting at the template's own index lands each blank at the
    	// same index as in the template: blanks at 1 and 3 turn "xyz" into "x yz" and then "x y
    	// z". An index past the current length makes StringBuffer.insert throw.
    	int len = positionsIn.length();

    	for(int i=0;i<len;i++) {
    		char ch = positionsIn.charAt(i);
    		if( ch == ' ') {
                original.insert(i, ' ');
    		}
    	}
		
	}

	// Inserts blank keys at random positions.
	private void insertRandomSpaces() {

    	// maxlen is the buffer length once targetLength blanks have been added, e.g. a 12-entry
    	// table with target 4 gives 16.
    	int startlen = keyChars.length();
    	
        int maxlen = targetLength + startlen;

        try {
            SecureRandom random = SecureRandom.getInstance(RecycleUtils.unscramble(""));

            // Types 5 and 6 get exactly five blanks, whatever targetLength is, at offsets drawn
            // from 0-10, 11-21, 22-31, 22-32 and 33-40; each insert shifts the characters after
            // it.
            if(keypadType == 5 || keypadType == 6) {

                int ret = random.nextInt(11);
                keyChars.insert(ret, ' ');
                
                ret = random.nextInt(11);
                keyChars.insert(ret+11, ' ');

                ret = random.nextInt(10);
                keyChars.insert(ret+22, ' ');

                ret = random.nextInt(11);
                keyChars.insert(ret+22, ' ');

                ret = random.nextInt(8);
                keyChars.insert(ret+33, ' ');
            }  
            
            else if(keypadType == 7 || keypadType == 8) {
                // Types 7 and 8 put one blank in the first 11 positions, then insert after offset
                // 11 until the length reaches maxlen. With 40 entries and target 4 the first loop
                // pass jumps startlen from 40 to 42, so 4 blanks result in total.
                int ret = random.nextInt(11);
                keyChars.insert(ret + 0, ' ');

                // tmp is fixed from the original length, so later inserts land in the first tmp
                // positions after offset 11.
                int tmp =  startlen - 11;
                
                while (startlen < maxlen) {
                	ret = random.nextInt(tmp);
                	keyChars.insert(ret + 11, ' ');
                	int newLen = keyChars.length();
                	if(startlen < newLen)
                		startlen = newLen;
                }
            }

            else {
                // Other types insert blanks anywhere in the current buffer until it reaches
                // maxlen, adding exactly targetLength blanks when that is positive.
                while (startlen < maxlen) {
                	int ret = random.nextInt(startlen);
                	keyChars.insert(ret, ' ');

                	int newLen = keyChars.length();
                	if(startlen < newLen)
                		startlen = newLen;
                }
            }

        } catch (NoSuchAlgorithmException e) {
            DebugLog.logDebug(PopupWindows.unscramble(""), 
                e.getStackTrace().toString());
        }

        // Type 9 gets an extra string appended after the blanks, read like any other keyChars
        // entries.
        if(keypadType == 9) {
            keyChars.append(RecycleUtils.unscramble(""));
        }
    }
    

    /**
     * Returns a spoken label for the given character when it matches one of a fixed list, and the
     * character itself otherwise; used only when accessibleLabels is set.
     */
    private String mapLabel(String keyChar) {

    	if(keyChar.equals(PopupWindows.unscramble(""))) 
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else if(keyChar.equals(PopupWindows.unscramble("")))
			return RecycleUtils.unscramble("");
		else
			return keyChar;
	}

	// Returns the character key whose touch area contains the given point.
	public KeyButton GetCurrentKeyInfo( int x, int y ) {

		// Scans every entry of keyInfoMap, so the cost is linear in the number of character keys.
		// Bounds are inclusive on all sides, so a point on a shared edge matches whichever key
		// HashMap iteration reaches first. Returns null when no key contains the point.
		Set<Entry<Integer, Object>> entryset = keyInfoMap.entrySet();
		Iterator<Entry<Integer, Object>> collectedentryset = entryset.iterator();
		KeyButton key  = null;
		
		while(collectedentryset.hasNext()) {
			key = (KeyButton) collectedentryset.next().getValue();
			
			if(x >= key.keyLeft && x <= key.keyRight ) { 
				if(y >= key.keyTop && y <= key.keyBottom) {
	    
				DebugLog.logInfo("", PopupWindows.unscramble("")+key.keyWidth+RecycleUtils.unscramble("")+key.keyHeight);

				DebugLog.logInfo("", PopupWindows.unscramble("")+key.keyLeft+RecycleUtils.unscramble("")+key.keyTop
						+PopupWindows.unscramble("")+key.keyRight+RecycleUtils.unscramble("")+key.keyBottom);
				return key;
			}}
		}
        return null;
    }

	/**
	 * Copies the bitmap with rounded corners: it draws an opaque rounded rectangle into a new
	 * ARGB_8888 bitmap, then draws the source with SRC_IN, so only source pixels inside that shape
	 * are kept and the corners stay transparent. The source bitmap is left untouched.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float roundPixel) { 
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), 
	    		bitmap.getHeight(), Bitmap.Config.ARGB_8888); 
	    
	    Canvas canvas = new Canvas(output); 
	    final Paint paint = new Paint(); 
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
	    
	    final RectF rectF = new RectF(rect); 
	    paint.setAntiAlias(true); 
	    canvas.drawARGB(0, 0, 0, 0); 
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPixel, roundPixel, paint); 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
	    canvas.drawBitmap(bitmap, rect, rect, paint); 
	    return output; 
	}    	
    
    /**
     * Sets a key's images and returns the normal drawable's intrinsic size as (0, 0, width,
     * height), so callers read right and bottom as width and height. Function and blank keys get a
     * pressed/normal StateListDrawable background; character keys get the image as foreground over
     * a background from setPressedBackground or setKeyHighlight. Returns null when the drawable is
     * null.
     */
    private Rect applyKeyImage(KeyButton key, String image, String pressedImage) {
       
    	int id;
    	
       // A blank key reuses its normal image for the pressed state, so pressing it shows no
       // change.
       if (image.equals(BLANK_IMAGE)) {
        	pressedImage = image;
        }

    	id = resources.getIdentifier(image,PopupWindows.unscramble(""), packageName);	
        Drawable foregroundKey = null;
        foregroundKey = resources.getDrawable(id);
    	
        if(foregroundKey == null)
       	    return null;        	
	    if( (key.keyId < 0) || image.equals(BLANK_IMAGE))  {

	        StateListDrawable states = new StateListDrawable();

	        id = resources.getIdentifier(pressedImage, RecycleUtils.unscramble(""), packageName);   
	        Drawable pressedKey = resources.getDrawable(id);
        	
            if (foregroundKey != null)
                states.addState(new int[] { -android.R.attr.state_pressed }, foregroundKey);

            // In secure mode the shift key gets no pressed state, so its look does not change when
            // touched.
            if(!(secureMode && (key.keyId == KEY_SHIFT)) ) {
	            if (pressedKey != null)
	                states.addState(new int[] { android.R.attr.state_pressed }, pressedKey);
            }

	        key.setBackgroundDrawable(states);
        }

        else {
	        // In intercept mode 1 the framework's pressed state drives the background; otherwise
	        // the background is switched by hand in onInterceptTouchEvent.
	        if(interceptMode == 1) {
        	    setPressedBackground(key);
	        }
	        else
	            setKeyHighlight(key, false);

			key.setImageDrawable(foregroundKey);
        }

		return new Rect(0, 0, foregroundKey.getIntrinsicWidth(), foregroundKey.getIntrinsicHeight());
	}

	/**
	 * Decodes the resource, rounds its corners with a 12 px radius and wraps it; the decoded
	 * bitmap can be recycled because roundCorners has drawn it into a new bitmap.
	 */
	public static Drawable loadRoundedDrawable(Resources resources, int id) {

		Bitmap originalImage = BitmapFactory.decodeResource(resources, id);
		Bitmap roundbitmap = roundCorners(originalImage,12);
		Drawable d = new BitmapDrawable(resources, roundbitmap);
		originalImage.recycle();
		return d;
	}
    
    /**
     * Handles clicks from function keys and from character keys with click listeners. The
     * highlight and both touch codes are reset before reporting, so the next touch starts with no
     * key highlighted; nothing happens when no listener is set.
     */
    @Override
    public void onClick(View v) {

        if (keypadListener == null || !(v instanceof KeyButton))
            return;

        KeyButton key = (KeyButton) v;
        setKeyHighlight(key, false);
        this.highlightedKey = null;

        this.highlightedCode = 0;
        this.hoveredCode = 0;
        
        this.keypadListener.onKey((KeyButton) v);
    }

    // Snaps a key width to the nearest column boundary.
    private int snapToColumn(int value) {
    	
        // Returns the column boundary nearest the value, preferring the smaller one on a tie. With
        // boundaries 100, 208 and 316, a value of 150 gives 100 (distance 50 against 58), 90 gives
        // 100, and 400, past the last boundary, stays 400; with no offsets the value is returned
        // unchanged.
        if (columnOffsets == null)
            return value;

        for (int col = 1; col <= columnOffsets.size(); ++col) {
            if (columnOffsets.get(col) != null && columnOffsets.get(col) >= value){
                if (col == 1)
                    return columnOffsets.get(col);
                return (columnOffsets.get(col) - value < value - columnOffsets.get(col - 1)) ? columnOffsets.get(col) : columnOffsets.get(col - 1);
            }
        }
        return value;
    }    
    /**
     * Finds the KEY_SPACE button in the bottom row, or returns null; every child of that row must
     * be a KeyButton for the cast to succeed.
     */
    protected KeyButton getSpaceKey() {
        LinearLayout lastRow = (LinearLayout) this.findViewById(this.resources.getIdentifier(
                ROW_IDS[4], PopupWindows.unscramble(""), packageName));
        
        int childCount = lastRow.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            KeyButton child = (KeyButton) lastRow.getChildAt(i);
            if (child.keyId == KEY_SPACE)
                return child;
        }

        return null;
    }

    /**
     * The image-to-screen scale computed in DetectResolution.
     */
    public float getScaleRate() {
        return keyScale;
    }

    /**
     * Measures the device and derives the key scale. With screen width and maxWidth 1080,
     * scaleFactor 3, a 60 px sample image and 11 keys: available width 1080 - 60 - 8 = 1012,
     * denominator 660 + 40 = 700, keyScale about 1.446, spacing 6, key width 87 and keypadWidth
     * 87*11 + 60 + 8 = 1025. Returns the screen width.
     */
    protected  int DetectResolution() {

        screenMetrics = new DeviceProfile();
        screenMetrics.init(context);

        screenMetrics.detect();

        deviceTier = screenMetrics.getDeviceTier();
        
        screenWidth = screenMetrics.getScreenWidth();

        density = screenMetrics.getDensity();
        scaleFactor = screenMetrics.getScaleFactor();

        int widthPx = screenWidth;

        if(screenMetrics.isPortrait())
            charScaleRate = (float)widthPx / referenceWidth;

        else // landscape
            charScaleRate = (float)widthPx / referenceHeight;

        int compareKeyCount = screenMetrics.keyCount;

        int keysInRow = maxKeysPerRow;

	       if( keypadType == 4 ) {
	           keysInRow = 4;
	       }
		    spacing = (int) (4.0f * scaleFactor / 1.5f);
	        this.leftEdgeMargin = 4;
	
	        // A maxWidth of 0 means full screen width, and any larger value is clamped to the
	        // screen.
	        maxWidth = maxWidth == 0 ? screenWidth : maxWidth;
	        maxWidth = maxWidth > screenWidth ? screenWidth : maxWidth;
	
	        // Spacing is 4 image pixels at this point so the denominator below is in unscaled
	        // units; it is then rescaled by keyScale.
	        this.spacing = 4;

	        int imageId = 0;
       
            if( keypadType == 4 ) {
                String keyImageURI = IMAGE_PREFIXES[PREFIX_SPACE] + PopupWindows.unscramble("");
                imageId = resources.getIdentifier(keyImageURI, RecycleUtils.unscramble(""), packageName);
            }
            else  {
                String keyImageURI = IMAGE_PREFIXES[PREFIX_DIGIT] + PopupWindows.unscramble("");
                imageId = resources.getIdentifier(keyImageURI, RecycleUtils.unscramble(""), packageName);      	
            }

            // A single digit-key image (or the type 4 counterpart) is the reference width for
            // every column.
            Drawable image = resources.getDrawable(imageId);
            int sample = image.getIntrinsicWidth();

            // Subtracts an outer padding of 10 units scaled by scaleFactor on each side, plus the
            // left and right edge margins.
            float availWidth = maxWidth - (scaleFactor * 10.0f) * 2.0f - this.leftEdgeMargin * 2;
	        float denom = sample * keysInRow + this.spacing * (keysInRow - 1);	        
	        keyScale = availWidth / denom;
	        this.spacing = Math.round(4.0f * keyScale);

	        keyMargin = this.spacing;
	        spacingOther = this.spacing;
	        rowSpacingType4 = this.spacing;

	        int keyImageWidth = Math.round(sample * keyScale);
	        float extra = this.spacing * (keysInRow - 1);
	        this.keypadWidth = keyImageWidth * keysInRow + extra + this.leftEdgeMargin * 2;

            // Boundary n holds n key widths plus n-1 gaps, e.g. 87 and 6 give 87, 180, 273 and so
            // on.
            columnOffsets = new HashMap<Integer,Integer>();

            for (int n = 0; n < keysInRow; ++n) {
                columnOffsets.put(n + 1, Math.round((float)keyImageWidth * (n + 1) + this.spacing * n));
            }
        return screenWidth;
    }

    /**
     * Resolves the background resource ids used for character keys; must run before any key image
     * is applied.
     */
    private void loadKeyResources() {

		normalBgDigit = resources.getIdentifier(PopupWindows.unscramble(""),RecycleUtils.unscramble(""), packageName);

    	normalBgAlt = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), packageName);

    	pressedBgDefault = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), packageName);

    	normalBgType4 = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), packageName);

    	pressedBgType4 = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), packageName);
	}

    /**
     * Returns false so touches on keys and on the keypad are not consumed here and click handling
     * still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
    	return false;
    }

    
    /**
     * Tracks the finger over character keys unless interceptMode is 1. Each event is hit-tested;
     * down and move update the highlight, and up decides whether to report a key. Apart from the
     * early false returns, the result comes from the default RelativeLayout handling, so child
     * views still receive the events.
     */
    @Override
	public boolean onInterceptTouchEvent (MotionEvent event)
    {
        KeyButton nextKey;
        DebugLog.logInfo("", PopupWindows.unscramble("")+event);

        if(interceptMode == 1) {
            return super.onInterceptTouchEvent(event);
        }

        touchX = (int)event.getX();
        touchY = (int)event.getY();

        nextKey = GetCurrentKeyInfo(touchX,touchY);
        
    	int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode)
 		{
 		  	// ACTION_DOWN records the starting key and then falls through to the move handling, so
 		  	// the first key is highlighted at once.
 		  	case MotionEvent.ACTION_DOWN:
                this.pressedKey = nextKey;
                this.movedOffKey = false;
                // falls through
 		  	case MotionEvent.ACTION_MOVE:
                if( pressedKey != nextKey)
 		  		    this.movedOffKey = true;
                
                // A blank key under the finger clears the highlight and returns false without
                // highlighting anything.
                if( nextKey != null && nextKey.keyId == KEY_BLANK){
                    setKeyHighlight(highlightedKey, false);
                    this.highlightedCode = 0;

                	return false;
                } 
                
                if( nextKey != null )  { 
                	this.hoveredCode = nextKey.keyCode;
                	// The highlight moves only when the key code under the finger changes, so
                	// repeated move events over one key do no extra work.
                	if( this.highlightedCode != this.hoveredCode ) {
		            	this.highlightedCode = this.hoveredCode;	                

		        		setKeyHighlight(highlightedKey, false);
		        		setKeyHighlight(nextKey, true);
		                this.highlightedKey = nextKey;
		                return super.onInterceptTouchEvent(event);
	                }
                }
                else {
               		this.highlightedCode = 0;
	              	this.hoveredCode = 0;

	            	setKeyHighlight(highlightedKey, false);
	            	this.highlightedKey = null;
	            	return super.onInterceptTouchEvent(event);
                }
                      
                break;
 		  	
 		  	case MotionEvent.ACTION_UP:
 		  		
 		  		// A tap that starts and ends on the same key without leaving it is left to that
 		  		// key's own onClick, so it is not reported twice.
 		  		if ((this.pressedKey == nextKey) && (this.movedOffKey==false)) {
               return false;
 		  		}

                touchX = (int)event.getX();
                touchY = (int)event.getY();

                nextKey = GetCurrentKeyInfo(touchX , touchY ) ;

                if(nextKey != null) {

                    // After sliding between keys, the key under the finger at release is reported
                    // straight to the listener.
                    this.keypadListener.onKey(nextKey);
                    
               	 	setKeyHighlight(nextKey, false);
                    this.highlightedKey = null;
                }
                else {
               	 	setKeyHighlight(this.highlightedKey, false);
                    this.highlightedKey = null;
                }

                this.highlightedCode = 0;
                this.hoveredCode = 0;

 		  		break;
 		  	case MotionEvent.ACTION_CANCEL:
 		  		break;
 		  	
 		}
        
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Gives a character key a framework-driven pressed/normal background. Type 4 uses its own
     * pair; otherwise type 9, or keys with index 10 and up, use the alternate normal image and the
     * rest the digit one, e.g. key 3 on type 5 gets the digit image and key 12 the alternate. Null
     * keys and function keys are ignored.
     */
    private void setPressedBackground(KeyButton btn) {

    	int normalId;
    	
    	if(btn == null)
        	return;
    	
        if( (btn.keyId >= 0)
        		) {
        	if( keypadType == 4 ) {

		        Drawable dImgNormal = resources.getDrawable(normalBgType4);

        		Drawable dImgPressed = resources.getDrawable(pressedBgType4);

    	        StateListDrawable states = new StateListDrawable();
    	        states.addState(new int[] { -android.R.attr.state_pressed }, dImgNormal);
    	        states.addState(new int[] { android.R.attr.state_pressed }, dImgPressed);
    	        btn.setBackgroundDrawable(states);

    	        return;
        	}
        	else {
        		if( keypadType == 9 || btn.keyId >= 10 )
        			normalId = normalBgAlt;        
        		else
        			normalId = normalBgDigit;

        	}
	        Drawable dImgNormal = resources.getDrawable(normalId);
    		Drawable dImgPressed = resources.getDrawable(pressedBgDefault);
	        StateListDrawable states = new StateListDrawable();
	        states.addState(new int[] { -android.R.attr.state_pressed }, dImgNormal);
	        states.addState(new int[] { android.R.attr.state_pressed }, dImgPressed);
	        btn.setBackgroundDrawable(states);
        }
	}

    /**
     * Coordinates of the latest intercepted touch event, truncated to whole pixels.
     */
    int touchX = 0;
    int touchY = 0;

    /**
     * Key codes of the highlighted key and of the key under the finger; 0 means none.
     */
    int highlightedCode = 0;
    int hoveredCode = 0;

	// Records the key's touch area for hit-testing.
	public void KeyInfoAddList(KeyButton key, int keycode, String imgAddr, int row, int col) {

		// The key size is computed once from the first image and reused for every key, so all
		// character images are taken to share one size. Sets the key's info and stores it in
		// keyInfoMap under its code.
		if( keyWidthPx== 0 || keyHeightPx == 0 ) {
			
			Rect imageSize = getImageSize(imgAddr);
			
			keyWidthPx = imageSize.right - imageSize.left;
			keyHeightPx = imageSize.bottom - imageSize.top;
			keyWidthPx = Math.round (keyWidthPx*keyScale);
			keyHeightPx = Math.round (keyHeightPx*keyScale);

		}

        int x;
        int y;

        // Row 3 starts one column right because of its leading function key, and one more when
        // that key is wider than 1.5 keys: with 87 px keys, a 135 px key exceeds 130.5, so column
        // 0 becomes 2.
        if( row == 3 ) {        
            if(extraKeyMargin > keyWidthPx*1.5f)
            	col++;
        	col++;
        	
        }

        if (keypadType == 4)
        {
            // With 87 px keys, 120 px high, 6 px spacing and margin, edge margin 4 and no rowGap
            // or padding, row 1 column 2 gives x = 4 + 174 + 12 = 190 and y = 6 + 120 + 6 = 132.
            x = leftEdgeMargin + keyWidthPx * col + rowSpacingType4 * col;

	        y = this.topPadding + keyMargin+  keyHeightPx * row + keyMargin * row + rowGap * (row+1);       	
        }
        else {
            x = leftEdgeMargin + keyWidthPx * col + spacing * col;
  
	        y = this.topPadding + keyMargin+  keyHeightPx * row + keyMargin * row + rowGap * (row+1);         	
        }


        // Rows past 3 are pushed down by the extra bottom margin that applyMargins puts under row
        // 3.
        if (row > 3)
        	y = y + bottomExtra;


        // topOffset is added as in applyMargins, where it raises row 0's top margin.
        key.setInfo(keycode, x, y + topOffset, keyWidthPx, keyHeightPx, row, col, imgAddr);

        keyInfoMap.put(new Integer(keycode), key);
	}
    
    /**
     * Switches a character key's background between pressed and normal by hand, choosing images as
     * setPressedBackground does; this replaces any state list set earlier. Null keys and negative
     * key ids are ignored.
     */
    private void setKeyHighlight(KeyButton key, boolean active) {
    	
    	if(key==null)
    		return;
 
     	if(key.keyId >= 0) {
               if(active) {
                   if (keypadType == 4) {
                   		key.setBackgroundResource(pressedBgType4);
                   	   }
                   else {
                   		key.setBackgroundResource(pressedBgDefault);
                   } 
               }
               else {
                           if (keypadType == 4) {
                        	   key.setBackgroundResource(normalBgType4);
                               return;
                          }
                           if(keypadType == 9 || key.keyId >= 10)
                        	   key.setBackgroundResource(normalBgAlt);
                           else
                        	   key.setBackgroundResource(normalBgDigit);
             }
       }
	}    	    	

	/**
	 * Total keypad width from DetectResolution, including key widths, gaps and both edge margins.
	 */
	public float getKeypadWidth() {	    	
        return keypadWidth;
    }

    /**
     * Scaled key size in pixels, shared by all touch rectangles; 0 means not yet computed.
     */
    int keyWidthPx = 0;
    int keyHeightPx = 0;

	/**
	 * Returns (0, 0, intrinsic width, intrinsic height) for a drawable name, or null when the
	 * resource id is 0 or the drawable is null.
	 */
	public Rect getImageSize(String res_name)
    {    
         Rect rectImage = null;
         int drawableId = resources.getIdentifier(res_name, RecycleUtils.unscramble(""),
                getContext().getPackageName());    

        if (drawableId == 0) {
            return null;
        }

        else {
             Drawable image = resources.getDrawable(drawableId);

             if (image != null) {
                 rectImage = new Rect();
                 rectImage.left = 0;
                 rectImage.right = image.getIntrinsicWidth();
                 rectImage.top = 0;
                 rectImage.bottom = image.getIntrinsicHeight();
                 return rectImage;
             }
             else
            	 return null;          
      } 
   }
    
    /**
     * True only for keypad type 9 when the character occurs in allowedChars; every other type
     * returns false, so all its character keys stay active.
     */
    private Boolean isAllowedChar(char inChar)
	   {
		     String allowed = allowedChars;
		     
		     if(allowed == null)
		       return false;
	    	 
		     if (keypadType != 9 )
		       return false;

	     if (allowed.contains(Character.toString(inChar)))
	     {
	        return true;
	     }
	     else
	     {
	        return false;
	     }
	   }
    /**
     * False once createKeyboardLayOut has found an unsupported level.
     */
    public boolean isSupported() {
        return supported;
      }

/**
 * The keypad type passed to the constructor.
 */
public int getKeypadType() {
    return keypadType;
}

    /**
     * The listener that receives keys from onClick and onInterceptTouchEvent; key reports from
     * onInterceptTouchEvent need it to be set.
     */
    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.keypadListener = listener;
    }

    /**
     * Screen width relative to the reference size, from DetectResolution.
     */
    public float getEditCharScaleRate() {
        return charScaleRate;
    }

    /**
     * Stores every display option, then builds the keypad with randomly placed blanks; fields must
     * be assigned before initKeypad because the build reads them.
     */
    public KeypadViewDialog(Context context, int keyboardType, int length, int extraMargin, boolean addleftLine, int bottomExtra, int rowGap, int topOffset,
            boolean secureMode, int maxWidth, boolean disableSound, int interceptMode, boolean accessibleLabels, boolean randomLayout, boolean altLabels, int variant) {
        super(context);
        this.bottomExtra = bottomExtra;
        this.secureMode = secureMode;
        this.rowGap = rowGap;
        this.topOffset = topOffset;
        this.accessibleLabels = accessibleLabels;
        this.randomLayout = randomLayout;
        this.variant = variant;
        this.altLabels = altLabels;
        this.maxWidth = maxWidth;
        initKeypad(keyboardType, length, null, extraMargin, addleftLine, disableSound, interceptMode); 
    }    
    

    /**
     * Random-blank constructor with no bottom extra and no secure mode, so row 3 gets no extra
     * bottom margin and the shift key keeps its pressed image.
     */
    public KeypadViewDialog(Context context, int keyboardType, int length, int extraMargin, boolean addleftLine, int maxWidth, boolean disableSound, int interceptMode,
            int rowGap, int topOffset, boolean accessibleLabels, boolean randomLayout, int variant) {
        super(context);
    	this.maxWidth = maxWidth;
        this.rowGap = rowGap;
    	this.topOffset = topOffset;
    	this.topOffset = topOffset;
    	this.accessibleLabels = accessibleLabels;
        this.randomLayout = randomLayout;
        this.variant = variant;
    	
        initKeypad(keyboardType, length, null, extraMargin, addleftLine, disableSound, interceptMode); 
    }

    /**
     * Rebuilds a keypad with the blank positions of the given template instead of random ones,
     * with bottom extra, rowGap and secure mode set.
     */
    public KeypadViewDialog(Context context, int keyboardType, int length, StringBuffer positionsIn, int extraMargin, boolean addleftLine,int bottomExtra, int rowGap, boolean secureMode, int maxWidth, boolean disableSound, int interceptMode) {
    	 super(context);
        this.bottomExtra = bottomExtra;
          this.secureMode = secureMode;
          this.rowGap = rowGap;
          this.maxWidth = maxWidth;
          initKeypad(keyboardType, length, positionsIn, extraMargin, addleftLine, disableSound, interceptMode);
    }

    /**
     * Template-based constructor that sets only maxWidth; other options keep their field defaults.
     */
    public KeypadViewDialog(Context context, int keyboardType, int length, StringBuffer positionsIn, int extraMargin, boolean addleftLine, int maxWidth, boolean disableSound, int interceptMode) {
   	 super(context);
   	 this.maxWidth = maxWidth;     
   	 initKeypad(keyboardType, length, positionsIn, extraMargin, addleftLine, disableSound, interceptMode);
   }     
}
