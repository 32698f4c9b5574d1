package com.dorsario.stubs.lock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a key-chain product (a BLE fob advertising as "KEY..." that carries copies of door
 * keys), behind a {@link LockPeer}. It takes the plain-text requests the app's lock library writes
 * to it, each ending with "\u000B|}~":
 * <ul>
 * <li>copy a key ("05"): "0" + uuid(24) + secret(6) + yyMMddHHmm + slot(4) + "5" + the lock's MAC
 * without colons (or a key string) + "####". The key is kept per lock (a later copy replaces it),
 * at most {@link #CAPACITY}. Answer "SUCCSUCC", or "FAILS" when full or malformed.</li>
 * <li>clear ("89"): "8" + twelve zeros + "000000000000123456123456" + yyMMddHHmm + "9". Every copy
 * is forgotten. Answer "SUCC".</li>
 * <li>anything else: "FAILS".</li>
 * </ul>
 */
public class KeyChainModel {
    public static final int CAPACITY = 8;

    /** One key copied onto the fob. */
    public static final class CopiedKey {
        public final String lock;
        public final String uuid;
        public final String secret;
        public final String slot;

        CopiedKey(String lock, String uuid, String secret, String slot) {
            this.lock = lock;
            this.uuid = uuid;
            this.secret = secret;
            this.slot = slot;
        }
    }

    private final Map<String, CopiedKey> keys = new LinkedHashMap<>();
    private int clears;
    private final List<String> requests = new ArrayList<>();

    /** The requests as the fob read them, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<CopiedKey> getKeys() {
        return new ArrayList<>(keys.values());
    }

    /** How often the app cleared the fob. */
    public synchronized int getClears() {
        return clears;
    }

    /** The answer to one whole request. */
    public synchronized byte[] handle(byte[] data) {
        String raw = new String(data, StandardCharsets.ISO_8859_1);
        int end = raw.indexOf(LockModel.TERMINATOR);
        String text = end < 0 ? raw : raw.substring(0, end);
        requests.add(text);
        if (text.matches("8" + "0".repeat(24) + "123456123456\\d{10}9")) {
            keys.clear();
            clears++;
            return LockModel.reply("SUCC");
        }
        if (text.length() > 46 && text.charAt(0) == '0' && text.endsWith("####")
                && text.substring(1, 25).matches("[0-9A-Fa-f]{24}") && text.substring(25, 41).matches("\\d{16}")) {
            String rest = text.substring(41, text.length() - 4);
            // The slot is the key's index in the lock: 6 digits as the phone keeps it, or 4.
            for (int slotLength : new int[]{6, 4}) {
                if (rest.length() > slotLength + 1 && rest.charAt(slotLength) == '5'
                        && rest.substring(0, slotLength).matches("\\d+")) {
                    String lock = rest.substring(slotLength + 1);
                    if (keys.size() >= CAPACITY && !keys.containsKey(lock)) {
                        return LockModel.reply("FAILS");
                    }
                    keys.put(lock, new CopiedKey(lock, text.substring(1, 25), text.substring(25, 31),
                            rest.substring(0, slotLength)));
                    return LockModel.reply("SUCCSUCC");
                }
            }
        }
        return LockModel.reply("FAILS");
    }
}
