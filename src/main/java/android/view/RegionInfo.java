/*
 * Holds the screen size and orientation in static fields shared by every instance, and turns an
 * edge width into the x limits of the left and right edge strips.
 */
package android.view;

/*
 * This Class return Edge Region Information
 */
public class RegionInfo {
	
	private static int lcdRatio = 0;
	private static boolean isPortrait = false;
	private static int lcd_x = 0;
	private static int lcd_y = 0;
	
	private int edgeSize = 0;
	private int validX = 0;
	private int validY = 0;
	
	public RegionInfo(int edgeSize) {
		setEdgeSize(edgeSize);
	}
	
	public static int getLCDRatio() {
		return lcdRatio;
	}
	
	public static void setLCDSize(int x, int y) {
		lcd_x = x;
		lcd_y = y;
		// Integer division: 1920x1080 gives 1 and 1080x1920 gives 0. A y of 0 throws
		// ArithmeticException.
		lcdRatio = lcd_x / lcd_y;
	}
	
	public static void setOrientation(boolean isPortrait) {
		RegionInfo.isPortrait = isPortrait;
	}
	
	public int getLeftEdgeRegion(){
		return edgeSize;
	}
	
	public int getRightEdgeRegion(){
		return (isPortrait)?(validX):(validY);
	}
	
	public void setEdgeSize(int edgeSize){
		this.edgeSize = edgeSize;
		// Uses the static sizes current at this call. A later setLCDSize call does not update
		// existing instances.
		this.validX = lcd_x - this.edgeSize;
		this.validY = lcd_y - this.edgeSize;
	}
	
	@Override
	public String toString(){
		return "LCD[" + lcd_x + ":" + lcd_y + "] Edge[" + getLeftEdgeRegion() + ":" + getRightEdgeRegion() + "]";
	}

}
