// Stand-in for Minecraft's StreamCodec (host stand-in).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    /**
     * Writes nothing and always decodes to the given instance.
     */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
            }

            @Override
            public V decode(B buffer) {
                return instance;
            }
        };
    }
}
