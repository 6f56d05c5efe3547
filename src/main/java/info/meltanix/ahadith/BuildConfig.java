package info.meltanix.ahadith;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
