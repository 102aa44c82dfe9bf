package com.android.internal.location;

/** Stand-in for the host's old location provider request (android-all 35 has none under this name). */
public final class ProviderRequest {
    public boolean reportLocation = false;
}
