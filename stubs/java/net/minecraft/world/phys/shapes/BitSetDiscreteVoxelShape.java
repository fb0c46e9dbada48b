// Stand-in for Minecraft's BitSetDiscreteVoxelShape: a voxel grid stored one bit per cell.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

public class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        super(xSize, ySize, zSize);
        storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0 || x >= xSize || y >= ySize || z >= zSize)
            throw new IndexOutOfBoundsException("Voxel " + x + "," + y + "," + z + " outside " + xSize + "x" + ySize + "x" + zSize);
        return (x * ySize + y) * zSize + z;
    }

    @Override
    public boolean isFull(int x, int y, int z) { return storage.get(index(x, y, z)); }

    /**
     * Unlike Minecraft's fill, this one records no first or last full cell per axis.
     */
    public void fill(int x, int y, int z) { storage.set(index(x, y, z)); }

    @Override
    public boolean isEmpty() { return storage.isEmpty(); }
}
