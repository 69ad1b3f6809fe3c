/*
 * Equal when both bytes match, with a hash taken from the same fields, so a Block works as a map
 * key.
 */
package com.talderex.photocrafter.Model;

import java.io.Serializable;

/**
 * A block of the game: its id and damage (texture variant). color_block.map stores these, so the
 * class keeps its serialVersionUID.
 */
public class Block implements Serializable {
    private static final long serialVersionUID = 1L;

    public final byte id;
    public final byte damage;

    public Block(int id, int damage) {
        // Casts keep the low 8 bits: 200 is stored as -56.
        this.id = (byte) id;
        this.damage = (byte) damage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).id == id && ((Block) o).damage == damage;
    }

    @Override
    public int hashCode() {
        // id 1 and damage 2 give 18; (1, 0) and (0, 16) both give 16 but are not equal.
        return id * 16 + damage;
    }
}
