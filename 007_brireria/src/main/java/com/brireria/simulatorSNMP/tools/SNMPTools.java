/*
 * Compares OID lines numerically, component by component, and keeps a static cache of parsed OIDs.
 * checkOid parses both lines through getOidNumeric and orders them like version numbers.
 * getOidNumeric takes the first space-separated token, drops its first character, splits on dots
 * and parses each part as a long. The cache is a HashMap keyed by that text and shared by every
 * call.
 */
package com.brireria.simulatorSNMP.tools;

import java.util.HashMap;
import java.util.Map;

public final class SNMPTools {

    private static Map<String, OidWrapper> oidsCache;
    /**
     * The instance exists only so that static code can build the inner, non-static OidWrapper.
     */
    private static SNMPTools instance = new SNMPTools();

    /**
     * Holds a copy of a parsed OID array as the cache value.
     */
    private class OidWrapper {

        private long[] array;

        public OidWrapper(long[] array) {
            this.array = array.clone();
        }

        public long[] getArray() {
            return array;
        }
    }

    static {
        oidsCache = new HashMap<String, OidWrapper>();
    }

    private SNMPTools() {
    }

    /**
     * Returns 1, -1 or 0. For ".1.3.6" and ".1.3.10", 6 < 10 gives -1; for ".1.3" and ".1.3.1",
     * the shared prefix is equal, so the shorter one gives -1.
     */
    public static int checkOid(String first, String second) {
        long[] firstNum = getOidNumeric(first);
        long[] secNum = getOidNumeric(second);
        long firstPart;
        long secondPart;
        for (int i = 0; i < firstNum.length && i < secNum.length; i++) {
            firstPart = firstNum[i];
            secondPart = secNum[i];
            if (firstPart > secondPart) {
                return 1;
            }
            if (secondPart > firstPart) {
                return -1;
            }
        }
        if (firstNum.length > secNum.length) {
            return 1;
        } else if (firstNum.length < secNum.length) {
            return -1;
        } else {
            return 0;
        }
    }

    private static long[] getOidNumeric(String line) {
        String oid = line.split(" ")[0].substring(1);
        if (oidsCache.containsKey(oid)) {
            return oidsCache.get(oid).getArray();
        }
        String[] parts = oid.split("\\.");
        long[] numParts = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numParts[i] = Long.parseLong(parts[i]);
        }
        oidsCache.put(oid, instance.new OidWrapper(numParts));
        return numParts;
    }
}
