/*
 * Holds only two string constants, and its private constructor stops the class from being
 * instantiated.
 */
package config;

/**
 * Keys that tell the premium helper which settings row asked for its premium prompt.
 */
public final class PremiumPromptKeys {

    public static final String PREMIUM_UNIT = "premium_unit";
    public static final String PREMIUM_ORIENTATION = "premium_orientation";

    private PremiumPromptKeys() {
    }
}
