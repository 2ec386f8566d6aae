package constants;

/**
 * The game's modes. The key is what GameModeActivity stores under "GameMode".
 */
public enum GameMode {
    KIDS, TEEN, ADULT, DEFAULT;

    public String getKey() {
        return name();
    }

    /**
     * Returns null when no mode has that key.
     */
    public static GameMode fromKey(String key) {
        for (GameMode mode : values()) {
            if (mode.getKey().equals(key)) {
                return mode;
            }
        }
        return null;
    }
}
