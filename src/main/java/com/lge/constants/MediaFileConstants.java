/*
 * Integer codes for extra media file types, grouped by kind into number blocks: 1001–1009 for the
 * audio entries, 1101–1109 for video including the Real video types, 1201–1203 for 3D pictures and
 * 1301–1306 for the ODF group. The declaration order does not follow the numbers, but no two
 * constants share a value.
 */
package com.lge.constants;

public class MediaFileConstants {
        // Audio file types
        public static final int FILE_TYPE_WEBMA = 1003;
        public static final int FILE_TYPE_PCM = 1004;
        public static final int FILE_TYPE_AC3 = 1005;
        public static final int FILE_TYPE_EC3 = 1006;
        public static final int FILE_TYPE_DTS = 1007;
        public static final int FILE_TYPE_RA = 1008;
        public static final int FILE_TYPE_AIFF = 1009;
        // Video file types
        public static final int FILE_TYPE_DMB = 1101;
        public static final int FILE_TYPE_FLV = 1102;
        public static final int FILE_TYPE_OGM = 1103;
        public static final int FILE_TYPE_DIVX = 1104;
        public static final int FILE_TYPE_SKM = 1105;
        public static final int FILE_TYPE_K3G = 1106;
        public static final int FILE_TYPE_BDMB = 1107;
        // Real video file types
        public static final int FILE_TYPE_RM = 1108;
        public static final int FILE_TYPE_RV = 1109;
        // ODF
        public static final int FILE_TYPE_DM = 1301;
        public static final int FILE_TYPE_DCF = 1302;
        public static final int FILE_TYPE_ODF = 1303;
        public static final int FILE_TYPE_O4V = 1304;
        public static final int FILE_TYPE_O4A = 1305;
        public static final int FILE_TYPE_O4I = 1306;
        // 3D picture file types
        public static final int FILE_TYPE_DCI = 1201;
        public static final int FILE_TYPE_JPS = 1202;
        public static final int FILE_TYPE_MPO = 1203;
        
        /**
         * These fill 1001 and 1002, the two slots below FILE_TYPE_WEBMA, completing the 1000
         * block.
         */
        public static final int FILE_TYPE_3GPA = 1001;
        public static final int FILE_TYPE_QCP = 1002;
}
