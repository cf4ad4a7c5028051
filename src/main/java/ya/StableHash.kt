package ya

/**
 * FNV-1a over the string's UTF-8 bytes: the same 64-bit value on every run and machine, unlike
 * String.hashCode's 32 bits.
 */
object StableHash {
    fun hash(value: String): Long {
        var hash = -0x340d631b7bdddcdbL
        for (byte in value.toByteArray(Charsets.UTF_8)) {
            hash = (hash xor (byte.toLong() and 0xff)) * 0x100000001b3L
        }
        return hash
    }
}
