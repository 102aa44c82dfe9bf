package com.android.server.wm;

import java.util.ArrayList;

/** Stand-in for the host's old window list of a display, bottom to top (DESIGN.md list 2b). */
public class WindowList extends ArrayList<WindowState> {
}
