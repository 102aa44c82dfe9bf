/*
 * Holds the three RDS fields of the tuned station, namely program service name, program type and
 * radio text, and updates them from listener callbacks. The report methods return true only when
 * the stored value changed, so callers can skip redundant updates. toBundle and fromBundle carry
 * the fields across Bundles. toString builds the single display line that toBundle also stores
 * under rdsText.
 */
package com.lge.internal.hardware.fmradio;

import android.os.Bundle;

public class RdsData implements OnRdsReportedListener, Cloneable {
	/**
	 * The array is indexed by program type code. Index 0 is the empty name for an undefined type,
	 * and indices 1 to 31 line up with MIN_PROGRAM_TYPE to MAX_PROGRAM_TYPE.
	 */
	public static final String[] FM_RDS_PTY_INFOS = {
			"",
			"News",
			"Current affairs",
			"Information",
			"Sport",
			"Education",
			"Drama",
			"Culture",
			"Science",
			"Varied",
			"Pop Music",
			"Rock Music",
			"M.O.R. Music",
			"Light classical",
			"Serious classical",
			"Other Music",
			"Weather",
			"Finance",
			"Children's Programs",
			"Social Affairs",
			"Religion",
			"Phone In",
			"Travel",
			"Leisure",
			"Jazz Music",
			"Country Music",
			"National Music",
			"Oldies Music",
			"Folk Music",
			"Documentary",
			"Alarm Test",
			"Alarm",
	};
	static final int PROGRAM_TYPE_UNDEFINED = 0;
	static final int MIN_PROGRAM_TYPE = 1;
	static final int MAX_PROGRAM_TYPE = 31;

	String programService = "";
	int programType = PROGRAM_TYPE_UNDEFINED;
	String radioText = "";

    /**
     * Missing keys fall back to empty text and the undefined type, the same as a new instance. The
     * programTypeString and rdsText entries written by toBundle are not read back.
     */
    public static RdsData fromBundle(Bundle data) {
        RdsData r = new RdsData();

        r.programService = data.getString("programService", "");
        r.programType = data.getInt("programType", PROGRAM_TYPE_UNDEFINED);
        r.radioText = data.getString("radioText", "");

        return r;
    }

    /**
     * The code is used directly as an array index, so 16 gives "Weather"; indices 0 to 31 are in
     * range.
     */
    public static String getProgramTypeString(int pty) {
    	return FM_RDS_PTY_INFOS[pty];
    }

	@Override
	public RdsData clone() {
		try {
			// A shallow copy is enough because the fields are an int and Strings.
			return (RdsData)super.clone();
		} catch (CloneNotSupportedException e) {
			return new RdsData();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		else if (this == o) return true;
		else if (o instanceof RdsData) {
			RdsData other = (RdsData) o;

			if (programType != other.programType) return false;
			if (!programService.equals(other.programService)) return false;
			if (!radioText.equals(other.radioText)) return false;

		} else {
			return false;
		}
		return true;
	}

	public String getProgramService() {
		return programService;
	}

	public String getProgramType() {
		return FM_RDS_PTY_INFOS[programType];
	}

	public String getRadioText() {
		return radioText;
	}

	@Override
	public void onRdsInitialize() {
		programService = "";
		programType = PROGRAM_TYPE_UNDEFINED;
		radioText = "";
	}

	@Override
	public boolean onRdsProgramServiceReported(String programService) {
		// Null is ignored and keeps the old name. Trimming happens before the comparison, so "ABC
		// " reported after "ABC" returns false.
		if (programService != null) {
			programService = programService.trim();
			if (!programService.equals(this.programService)) {
				this.programService = programService;
				return true;
			}
		}
		return false;
	}

	/**
	 * This invalid Pty will be initialized to PTY_UNDEFINED.
	 */
	@Override
	public boolean onRdsProgramTypeReported(int programType) {
		/* Invalid Pty is regarded as undefined Pty */
		if (programType < MIN_PROGRAM_TYPE
				|| programType > MAX_PROGRAM_TYPE) {
			// An out-of-range code such as 0 or 40 clears the stored type but returns false, so
			// the reset is not reported as a change.
			this.programType = PROGRAM_TYPE_UNDEFINED;
			return false;

		} else if (this.programType != programType) {
			this.programType = programType;
			return true;

		} else {
			return false;
		}
	}

	@Override
	public boolean onRdsRadioTextReported(String radioText) {
		if (radioText != null) {
			// The text is trimmed before the comparison, as for the program service, so added
			// padding alone does not count as a change.
			radioText = radioText.trim();
			if (!radioText.equals(this.radioText)) {
				this.radioText = radioText;
				return true;
			}
		}
		return false;
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();

		if (programService != null) b.putString("programService", programService);
		// The program type keys are written only for a defined type, so a reader finds them absent
		// rather than holding 0 or an empty name.
		if (programType != PROGRAM_TYPE_UNDEFINED) {
			b.putInt("programType", programType);
			b.putString("programTypeString", getProgramTypeString(programType));
		}
		if (radioText != null) b.putString("radioText", radioText);
		/* This is the plain text which will be displayed on the View */
		b.putString("rdsText", toString());

		return b;
	}

    @Override
    public String toString() {
            // Parts are joined with " | " only after earlier text, e.g. "ABC", 10, "Hello" gives
            // "ABC | Pop Music | Hello". Empty parts are left out.
            StringBuffer b = new StringBuffer();

            if (programService != null) b.append(programService);

            if (programType != PROGRAM_TYPE_UNDEFINED) {
                if (b.length() > 0) b.append(" | ");
                b.append(getProgramTypeString(programType));
            }

            if (radioText != null && radioText.length() > 0) {
                if (b.length() > 0) b.append(" | ");
                b.append(radioText);
            }

            return b.toString();
    }

}
