/*
 * Maps the integer codes of update channels to enum constants through codeMap, which the static
 * block fills once. fromCode returns UNKNOWN for unlisted codes, as with fromCode(7).
 */
package sunit.update.flow;

import android.util.SparseArray;

public enum JumpType {

    UNKNOWN(-1), GP(1), SHAREIT(2), SYSTEM_DOWNLOAD(3), SYSTEM_DOWNLOAD_SILENCE(4);

    public static SparseArray<JumpType> codeMap = new SparseArray<>();

    static {
        for (JumpType type : JumpType.values()) {
            codeMap.put(type.code, type);
        }
    }

    JumpType(int code) {
        this.code = code;
    }

    public int code;

    public static JumpType fromCode(final int code) {
        return codeMap.get(code, UNKNOWN);
    }

}
