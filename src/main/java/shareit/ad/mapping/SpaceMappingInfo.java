/*
 * Holds one mapping from a runtime space ID to two other space IDs plus an ad type, with fields
 * set only by the constructor. isValid decides whether an entry can be used, and toString renders
 * every field for logging.
 */
package shareit.ad.mapping;

import android.text.TextUtils;

public class SpaceMappingInfo {

    private String runtimeSpaceId;
    private String spaceIdInPP;
    private String spaceIdInPPGame;
    private String adType;

    public SpaceMappingInfo(String runtimeSpaceId, String spaceIdInPP, String spaceIdInPPGame, String adType) {
        this.runtimeSpaceId = runtimeSpaceId;
        this.spaceIdInPP = spaceIdInPP;
        this.spaceIdInPPGame = spaceIdInPPGame;
        this.adType = adType;
    }

    /**
     * Requires all three IDs non-empty and the type to be "itl" or "rwd" in any case; for example
     * ("a","b","c","RWD") is valid, while a null adType gives false because equalsIgnoreCase is
     * called on the literal.
     */
    public boolean isValid () {
        return !TextUtils.isEmpty(runtimeSpaceId)
                && !TextUtils.isEmpty(spaceIdInPP)
                && !TextUtils.isEmpty(spaceIdInPPGame)
                && ("itl".equalsIgnoreCase(adType) || "rwd".equalsIgnoreCase(adType));
    }

    @Override
    public String toString() {
        return "SpaceMappingInfo{" +
                "runtimeSpaceId='" + runtimeSpaceId + '\'' +
                ", spaceIdInPP='" + spaceIdInPP + '\'' +
                ", spaceIdInPPGame='" + spaceIdInPPGame + '\'' +
                ", adType='" + adType + '\'' +
                '}';
    }
}
