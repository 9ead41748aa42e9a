package unnamed;

/**
 * One pass of a fixed step sequence over a shared state. The byte arrays are handed on as given.
 */
interface Permutation {
    void process(byte[] input, byte[] output);
}
