/*
 * Checks ProfileCodec's text form of entries made of a name, a key and an optional modifier: what
 * encode drops, how leniently decode reads pasted text, and its limits on length and entry count.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.ProfileCodec.*;
import static org.junit.jupiter.api.Assertions.*;

import com.solreno.keyatlas.layout.ProfileCodec.Entry;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProfileCodecTest {
    static Entry e(String n, String k, String m) {
        return new Entry(n, k, m);
    }

    @Test
    void encodeSkipsUnwritableEntriesAndRoundTrips() {
        // Encode drops a name holding =, a null name, an uppercase or empty key, and names with a
        // backtick or an em space; use keeps its key but loses the unknown modifier bad.
        List<Entry> in = List.of(e("jump", "key.space", null), e("a=b", "k", null), e(null, "k", null),
                e("run", "Key", null), e("run", "", null), e("sneak", "key.shift", "CTRL"), e("use", "x", "bad"),
                e("tick`s", "k", null), e("em\u2003space", "k", null));
        String s = encode(in);
        assertEquals(HEADER + "jump=key.space;sneak=key.shift+CTRL;use=x", s);
        assertEquals(List.of(in.get(0), in.get(5), e("use", "x", null)), decode(s));
        assertEquals(HEADER, encode(List.of()));
    }

    @Test
    void decodeIsLenient() {
        assertEquals(List.of(e("b", "y", null), e("a", "z", "SHIFT")),
                decode("see `keyatlas1;a=x;;=q;noeq;b=y;bad=K;x+y=z;c=v+;d=w+AB+C;a=z+SHIFT`;e=f"));
        assertEquals(List.of(e("a", "x", null)), decode("keyatlas1;a=x\tb=y keyatlas1;c=d"));
        assertEquals(List.of(), decode(HEADER));
        assertEquals(List.of(), decode(HEADER + "junk;c=v+"));
        assertNull(decode(null));
        assertNull(decode("keyatlas1 a=b"));
        String max = HEADER + "a=b;" + "x".repeat(MAX_TEXT - HEADER.length() - 4);
        // max is exactly MAX_TEXT characters long, so one more character makes decode give null.
        assertEquals(List.of(e("a", "b", null)), decode(max));
        assertNull(decode(max + "x"));
    }

    @Test
    void decodeCapsEntries() {
        StringBuilder sb = new StringBuilder(HEADER);
        for (int i = 0; i <= MAX_ENTRIES; i++) sb.append('n').append(i).append("=k;");
        List<Entry> out = decode(sb.append("n0=z").toString());
        assertEquals(MAX_ENTRIES, out.size());
        assertEquals(e("n0", "k", null), out.get(0));
        assertEquals("n" + (MAX_ENTRIES - 1), out.get(MAX_ENTRIES - 1).name());
    }
}
