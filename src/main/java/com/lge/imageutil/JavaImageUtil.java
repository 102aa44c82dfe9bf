package com.lge.imageutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Pure-Java versions of the image measurements. All brightness work uses the weighted sum from
 * calcBrightness, which runs 0..255000.
 */
public class JavaImageUtil {
	/**
	 * Caps the pixels sampled per image. For 1920x1080 (2073600 pixels), a stride of 4 leaves
	 * 129600, so the stride is 5 and 82944 pixels are sampled.
	 */
	private static final int MAX_SAMPLE_PIXELS = 120000;

	/**
	 * Returns brightness value of the bitmap image.
	 * Brightness value is calculated by using RGB components of pixels.
	 * 
	 * @param bitmap input bitmap to calculate brightness
	 * @return brightness value
	 */
	public static int getBrightness(Bitmap bitmap) {
		long totalBrightness = 0;
		int sampleCount = 0, lineCount = 0;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// Both axes use the same stride, so every sampled line has the same number of samples.
		int samplingOffset = getSamplingOffset(width * height);
		int[] pixels = new int[width];
		for (int y = 0; y < height; y += samplingOffset) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			long lineBrightness = 0;
			sampleCount = 0;
			for (int x = 0; x < width; x += samplingOffset) {
				lineBrightness += calcBrightness(pixels[x]);
				sampleCount++;
			}
			// Each line is averaged first. Because every line has the same sample count, the mean
			// of line means matches the overall mean apart from truncation.
			totalBrightness += lineBrightness / sampleCount;
			lineCount++;
		}
		// Dividing by 1000 removes the weight scale and leaves a 0..255 result.
		long avgBrightness = totalBrightness / (lineCount * 1000);
		Log.d("### resolution " + width + " x " + height + " = " + (width * height));
		// sampleCount holds only the last line's count here, so the product gives the total sample
		// count.
		Log.d("### sub-sampling " + samplingOffset + " x " + samplingOffset + " : 1 = " + (sampleCount * lineCount));
		Log.d("### average brightness " + avgBrightness);
		return (int) avgBrightness;
	}
	
	/**
     * Not implemented; always returns 0.
     * 
     * @param bitmap bitmap to calculate brightness
     * @param rect the rectangle which will be calculated
     * @return brightness value
     */
    public static int getBrightness(Bitmap bitmap, Rect rect) {
       
        return 0;
    }

    /**
     * Returns whether the bitmap image is bright or not
     * (the threshold is a sort of frequency value of brightness)
     * 
     * @param bitmap input bitmap to calculate brightness
     * @param threshold the threshold to prove
     * @return boolean true if it is bright image
     */
	public static boolean isBrightByFreqency(Bitmap bitmap, int threshold) {
		int brightCount = 0, darkCount = 0;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int samplingOffset = getSamplingOffset(width * height);
		int[] pixels = new int[width];
		// The threshold arrives on a 0..255 scale and is clamped, then scaled to match
		// calcBrightness.
		threshold = proveThreshold(threshold);
		for (int y = 0; y < height; y += samplingOffset) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x += samplingOffset) {
				if (calcBrightness(pixels[x]) < threshold) {
					darkCount++;
				} else {
					brightCount++;
				}
			}
		}
		Log.d("### resolution " + width + " x " + height + " = " + (width * height));
		Log.d("### sub-sampling " + samplingOffset + " x " + samplingOffset + " : 1 = " + (brightCount + darkCount));
		Log.d("### brightness threshold " + threshold);
		Log.d("### dark : light = " + darkCount + " : " + brightCount);
		// A tie counts as dark.
		if (darkCount >= brightCount) {
			Log.i("### it is dark image");
			return false;
		} else {
			Log.i("### it is light image");
			return true;
		}
	}

	
	/**
     * Returns whether the bitmap image is bright or not
     * (the threshold is a average brightness value)
     * 
     * @param bitmap input bitmap to calculate brightness
     * @param threshold the threshold to prove
     * @return boolean true if it is bright image
     */
	public static boolean isBrightByMean(Bitmap bitmap, int threshold) {
		// getBrightness already returns 0..255, so the threshold is not scaled here as it is in
		// isBrightByFreqency.
		int brightness = getBrightness(bitmap);
		Log.d("### brightness threshold " + threshold);
		if (brightness <= threshold) {
			Log.i("### it is dark image");
			return false;
		} else {
			Log.i("### it is light image");
			return true;
		}
	}

	/**
     * Returns average color value of the bitmap image
     * 
     * @param bitmap input bitmap to calculate color average
     * @return RGB color value
     */
	public static int getMeanColor(Bitmap bitmap) {
		int widthPixels = 0;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int samplingOffset = getSamplingOffset(width * height);
		int[] pixels = new int[width];
		// The sampling cap keeps each channel sum near 120000 * 255, well inside int range.
		int totalRed = 0, totalGreen = 0, totalBlue = 0;
		for (int y = 0; y < height; y += samplingOffset) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x += samplingOffset) {
				totalRed += Color.red(pixels[x]);
				totalGreen += Color.green(pixels[x]);
				totalBlue += Color.blue(pixels[x]);
				widthPixels++;
			}
		}
		// Integer division truncates each channel toward zero.
		totalRed /= widthPixels;
		totalGreen /= widthPixels;
		totalBlue /= widthPixels;
		Log.d("### resolution " + width + " x " + height + " = " + (width * height));
		Log.d("### sub-sampling " + samplingOffset + " x " + samplingOffset + " : 1 = " + widthPixels);
		Log.i("### mean color is rgb(" + totalRed + ", " + totalGreen + ", " + totalBlue + ")");
		return Color.rgb(totalRed, totalGreen, totalBlue);
	}

	/**
     * Returns mode color value of the bitmap image.
     * Color mode means the most frequent color in the image.
     * 
     * @param bitmap input bitmap to calculate color mode
     * @param colorStep color quantization step, rounded up to a power of 2
     * @return mode color value
     */
	public static int getModeColor(Bitmap bitmap, int colorStep) {
		// Example with colorStep 16: notUsedBit is 4, usedBits is 4, colorLevels is 16 and there
		// are 4096 bins. A colorStep of 1 or less drops no bits and allocates 256^3 ints. A
		// colorStep above 256 leaves colorLevels at 0 and no bins.
		int roundUpToInt8Bit = 0x00ff;
		int notUsedBit = getRoundUpToPowerOf2Bit(colorStep);
		int usedBits = 8 - notUsedBit;
		int colorLevels = 256 >> notUsedBit;
		int colorFreqMatrix[] = new int[colorLevels * (colorLevels * colorLevels)];
		int maxColorFreqIdx = colorFreqMatrix.length;

		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width];

		int samplingOffset = getSamplingOffset(width * height);
		int widthPixels = 0;
		for (int y = 0; y < height; y += samplingOffset) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x += samplingOffset) {
				int colorValue = pixels[x];
				int redVal = Color.red(colorValue) >> notUsedBit;
				int greenVal = Color.green(colorValue) >> notUsedBit;
				int blueVal = Color.blue(colorValue) >> notUsedBit;
				// The quantized channels are packed as R|G|B with usedBits each. With 4 bits,
				// r=0xA, g=0x3 and b=0xF give index 0xA3F.
				int colorIdx = (redVal << (usedBits * 2)) | (greenVal << usedBits) | blueVal;
				colorFreqMatrix[colorIdx]++;
				widthPixels++;
			}
		}

		int maxFreqIdx = 0, maxFreqVal = 0;
		for (int i = 0; i < maxColorFreqIdx; i++) {
			// The comparison is strict, so among equally frequent bins the lowest index wins.
			if (colorFreqMatrix[i] > maxFreqVal) {
				maxFreqIdx = i;
				maxFreqVal = colorFreqMatrix[i];
			}
		}

		// The shift reaches back into the higher channels and the 0xff mask cuts them off. Index
		// 0xA3F gives rgb(0xA0, 0x30, 0xF0), which is the lowest color of that bin.
		int redValue = (maxFreqIdx >> (usedBits * 2)) << notUsedBit;
		redValue &= roundUpToInt8Bit;
		int greenValue = (maxFreqIdx >> usedBits) << notUsedBit;
		greenValue &= roundUpToInt8Bit;
		int blueValue = maxFreqIdx << notUsedBit;
		blueValue &= roundUpToInt8Bit;

		Log.d("### resolution " + width + " x " + height + " = " + (width * height));
		Log.d("### sub-sampling " + samplingOffset + " x " + samplingOffset + " : 1 = " + widthPixels);
		Log.i("### mode color is rgb(" + redValue + ", " + greenValue + ", " + blueValue + ")");
		return Color.rgb(redValue, greenValue, blueValue);
	}

    /**
     * Returns blur value of the bitmap image.
     * 
     * @param bitmap bitmap to calculate blur
     * @param threshold edge threshold
     * @return blur value
     */
	public static int getBlur(Bitmap bitmap, int threshold) {
		// Reads the whole bitmap, not a sample, and replaces each pixel with its weighted
		// brightness.
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int buflen = width * height;
		int[] buf = new int[buflen];
		bitmap.getPixels(buf, 0, width, 0, 0, width, height);
		for (int i = 0; i < buflen; i++) {
			buf[i] = calcBrightness(buf[i]);
		}

		int maxLevel = 3;
		// Both dimensions must be at least 16, so that w and h are nonzero for the region
		// arithmetic below.
		int w = width >> 4; // number of regions across
		int h = height >> 4; // number of regions down
		int[][] arv = new int[maxLevel][w * h];

		int levelWidth = width;
		int levelHeight = height;
		for (int level = 0; level < maxLevel; level++) {
			int[] nhist = arv[level];
			// The region size halves at each level: for width 640, w is 40 and rw is 8, 4 and 2.
			// Each region therefore covers the same 16x16 source area at every level.
			int rw = (levelWidth >> 1) / w; // region window size
			for (int y = 0, ty = 0, rty = 0; y < levelHeight - 1; y += 2) {
				for (int x = 0, tx = 0, ox = 0, p = y * width; x < levelWidth - 1; x += 2, p += 2) {
					// sums at four directions
					int rx = (buf[p] + buf[p + 1] + buf[p + width] + buf[p + width + 1]) >> 2;
					// Across each 2x2 block, ry is the left-right difference, rd is the top-bottom
					// difference and rn is the diagonal one. rx is the block average.
					int ry = (buf[p] - buf[p + 1] + buf[p + width] - buf[p + width + 1]) >> 2;
					int rd = (buf[p] + buf[p + 1] - buf[p + width] - buf[p + width + 1]) >> 2;
					int rn = (buf[p] - buf[p + 1] - buf[p + width] + buf[p + width + 1]) >> 2;

					// edge magnitude from the three detail bands
					long r2 = (long) rn * rn + ((long) ry * ry + (long) rd * rd);
					int r = (int) Math.sqrt(r2);

					if (r > nhist[rty * w + tx]) {
						nhist[rty * w + tx] = r;
					}
					// the averaged value becomes the next level's input
					buf[ty * width + ox] = rx;
					ox++;
					if (ox % rw == 0) {
						tx++;
						if (tx >= w) {
							break;
						}
					}
				}
				ty++;
				if (ty % rw == 0) {
					rty++;
					if (rty >= h) {
						break;
					}
				}
			}
			levelHeight = levelHeight >> 1;
			levelWidth = levelWidth >> 1;
		}

		int nE = 0; // edge
		int nDA = 0; // sharp
		int nRG = 0; // smooth
		int nBRG = 0; // blurred smooth

		for (int i = 0; i < h; i++) {
			int p = i * w;

			for (int j = 0; j < w; j++) {
				int it1 = arv[0][p];
				int it2 = arv[1][p];
				int it3 = arv[2][p];
				// A region is an edge if any level passes the threshold. Falling strength from
				// fine to coarse counts as sharp. Rising strength, or a peak at the middle level,
				// counts as smooth. A smooth region weak at the finest level counts as blurred
				// smooth.
				if (it1 > threshold || it2 > threshold || it3 > threshold) {
					nE++;
					if (it1 > it2 && it2 > it3) {
						nDA++;
					}
					if ((it1 < it2 && it2 < it3) || (it2 > it1 && it2 > it3)) {
						nRG++;
						if (it1 < threshold) {
							nBRG++;
						}
					}
				}
				p++;
			}
		}
		double per = (double) nDA / (double) nE;
		double extent = (double) nBRG / (double) nRG;
		double total = h * w;

		Log.d("### resolution " + width + " x " + height + " = " + buflen);
		Log.d("### total " + total + " nE " + nE + " nDA " + nDA + " nRG " + nRG + " nBRG " + nBRG);
		Log.d("### percent : edge " + (nE / total) + " " + "sharpen " + (nDA / total) + " " + "smooth " + (nRG / total) + " " + "blurred smooth " + (nBRG / total));
		Log.i("### per " + per + " blur extent " + extent);

		// Returns the share of smooth edges that are blurred, times 1000: 30 of 120 gives 250.
		// With no smooth edges the ratio is NaN and the cast yields 0.
		return (int) (1000.0 * extent);
	}

	// for log of base 2
    private static int getRoundUpToPowerOf2Bit(int value) {
    	int roundUp = 1;
    	int bitPos = 0;
    	while (roundUp < value) {
    		roundUp <<= 1;
    		bitPos++;
    	}
    	return bitPos;
    }
    
    private static int getSamplingOffset(int totalPixels) {
    	int samplingOffset = 1;
    	while (totalPixels / (samplingOffset * samplingOffset) > MAX_SAMPLE_PIXELS) {
    		samplingOffset++;
    	}
    	return samplingOffset;
    }

    private static int calcBrightness(int color) {
        // The weights sum to 1000, so white maps to 255000. These are the ITU-R BT.601 luma
        // weights, kept in integers.
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
    }
    
    private static int proveThreshold(int threshold) {
    	if (threshold > 255) {
    		// Out-of-range values are clamped to the 0..255 scale before being multiplied by 1000.
    		threshold = 255000;
    	} else if (threshold < 0) {
    		threshold = 0;
    	} else {
    		threshold *= 1000;
    	}
    	return threshold;
    }
    
    /**
     * Uses the same three-level classification as getBlur, but keeps a 2D subband layout and tints
     * each 16-pixel block by its type.
     */
    public static Bitmap getEdgeTypeMarkedImage(Bitmap bitmap)
    {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Log.e("getEdgeTypeMarkedImage");
        Long start_time = System.currentTimeMillis();
        int threshold = 10000;
        int difmax2 = 3; // Maximum # of levels for analysis.
        
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int buflen = width * height;
        
        int[] buf = new int[buflen];     // original pixels
        int[] ori_buf = new int[buflen]; // brightness / subbands
        int[] diff = new int[buflen];    // intermediate horizontal subbands
        
        bitmap.getPixels(buf, 0, width, 0, 0, width, height);
        
        for (int i = 0; i < buflen; i++) {
            ori_buf[i] = calcBrightness(buf[i]);
        }

        int rw = width >> 4;  // number of blocks across
        int rh = height >> 4; // number of blocks down
        
        int[][][] arv = new int[difmax2][rh][rw];

        int level_h = height;
        int level_w = width;
        
        for (int level = 0; level < difmax2; level++) {
            // Generate two subbands by calculating sum and difference between adjacent pixels in horizontal direction
            for (int h = 0; h < level_h; h++) {                   // vertical       
                int p = width * h;                                // starting position of row (y)
                // The horizontal averages fill the left half of the row and the differences fill
                // the right half, starting at level_w/2.
                int dif = p + (level_w >> 1);                     // pointer for differences
                int src = p;

                for (int w = 0; w < level_w - 1; w += 2) { // horizontal
                    int k = ori_buf[src + 1];
                    int k_1 = ori_buf[src];
                    
                    diff[p] = ((k + k_1) >> 1);    // subband 0
                    diff[dif] = ((k - k_1) >> 1);  // subband 1
                    p++;
                    dif++;
                    src += 2;
                }
            }
            // Generate two subbands by calculating sum and difference between adjacent pixels in vertical direction
            for (int w = 0; w < level_w; w++) { // horizontal
                // The vertical pass reads diff and writes averages to the top half and differences
                // to the bottom half of ori_buf. The next level then works on the top-left
                // quadrant.
                int dif = w + (level_h >> 1) * width;
                int p = w;
                int src = w;
                
                for (int h = 0; h < level_h - 1; h += 2, p += width, dif += width, src += width << 1) { // vertical
                    int k = diff[src + width];
                    int k_1 = diff[src];
                    
                    ori_buf[p] = (k + k_1) >> 1; // subband 0
                    ori_buf[dif] = (k - k_1) >> 1;  // subband 1
                }           
            }
        
            level_w = level_w >> 1; // half size
            level_h = level_h >> 1;

            int[][] nhist = arv[level];
            // After halving, this is 8, 4 and then 2 subband samples, so each block covers 16
            // source pixels at every level.
            int block_size = level_w / rw;

            // Keep the largest edge magnitude of the three detail subbands per block
            for (int y = 0; y < level_h; y++) {
                int p = y * width;
                int i = y / block_size;
                if (i >= rh) {
                    break;
                }
                int j = -1;
                for (int x = 0; x < level_w; x++, p++) {
                    if (x % block_size == 0) {
                        j++;
                        if (j >= rw) {
                            break;
                        }
                    }
                    // The detail subbands sit beside and below the low band of size level_w x
                    // level_h.
                    int lh = ori_buf[level_h * width + p];
                    int hl = ori_buf[p + level_w];
                    int hh = ori_buf[level_h * width + p + level_w];
                    int r = (int) Math.sqrt((long) lh * lh + (long) hl * hl + (long) hh * hh);
                    if (r > nhist[i][j]) {
                        nhist[i][j] = r;
                    }
                }
            }
        }
            
        int blk = width / rw;

        int NE = 0; //edge
        int NDA = 0; //clear(DA)
        int NRG = 0; //smooth(RG)
        int NBRG = 0; //blurred smooth(BRG)
       
        int nEType[][] = new int[rh][rw];
           
        for (int i = 0; i < rh; i++) {
            for (int j = 0; j < rw; j++) {
                int it1 = arv[0][i][j];
                int it2 = arv[1][i][j];
                int it3 = arv[2][i][j];                       
              
                if (it1 > threshold || it2 > threshold || it3 > threshold) {
                    NE++;
                    // Bit 1 marks an edge, 2 sharp, 4 smooth and 8 blurred smooth. Coloring below
                    // checks the bits from 8 down to 1.
                    nEType[i][j] = 1;
                    if (it1 > it2 && it2 > it3) {
                        nEType[i][j] |= 1<<1;
                        NDA++;
                    }
                    if ((it1 < it2 && it2 < it3) || (it2 > it1 && it2 > it3)) {
                        nEType[i][j] |= 1<<2;
                        NRG++;
                        if (it1 < threshold) {
                            nEType[i][j] |= 1<<3;
                            NBRG++;
                        }
                    }
                }
            }
        }
        
        double per = (double) NDA / (double) NE;

        double extent = (double) NBRG / (double) NRG;
        double total = rh * rw;

        Log.d("per " + per + " blur extent " + extent);
        Log.d("total " + total + " nE " + NE + " nDA " + NDA + " nRG " + NRG + " nBRG " + NBRG);
        Log.d("percent : edge " + (NE / total) + " " + "sharpen " + (NDA / total) + " " + "smooth " + (NRG / total) + " " + "blurred smooth " + (NBRG / total));
        Log.d("### testBlur takes " + (System.currentTimeMillis() - start_time) + " ms");
        Log.d("### resolution " + width + " x " + height + " = " + (width * height));
    
       for (int y = 0;y<height;y++)
        {
           int i = y/blk;
           
           // Pixels past the last whole block keep their original ARGB value in buf.
           if(i>=rh)
               break;
           for (int x = 0;x<width;x++)
           {
               int j = x/blk;
               if(j>=rw)
                   break;
               
               // Scales brightness back to 0..255. The doubled channel is capped at 255 to make
               // the tint.
               int val = calcBrightness(buf[y*width+x])/1000;
               int type = nEType[i][j];
               if((type & 8) != 0)
                   buf[y*width + x] = Color.rgb(Math.min(255,val*2),val,val);
               else if((type & 4) != 0)
                   buf[y*width + x] = Color.rgb(Math.min(255,val*2),Math.min(255,val*2),val);
               else if((type & 2) != 0)
                   buf[y*width + x] = Color.rgb(val,val,Math.min(255,val*2));
               else if((type & 1) != 0)
                   buf[y*width + x] = Color.rgb(val,Math.min(255,val*2),val);
               else
                   buf[y*width + x] = Color.rgb(val,val,val);               
          }
        }

        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());
     
        output.setPixels(buf,0,width,0,0,width,height);
        
        return output;   
    }
 
}
