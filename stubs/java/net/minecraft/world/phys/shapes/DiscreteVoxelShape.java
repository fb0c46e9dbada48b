// Stand-in for Minecraft's DiscreteVoxelShape: a grid of filled/empty cells.
package net.minecraft.world.phys.shapes;

public abstract class DiscreteVoxelShape {
    protected final int xSize;
    protected final int ySize;
    protected final int zSize;

    protected DiscreteVoxelShape(int xSize, int ySize, int zSize) {
        if (xSize < 0 || ySize < 0 || zSize < 0) throw new IllegalArgumentException("Negative grid size");
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
    }

    public abstract boolean isFull(int x, int y, int z);

    public int getXSize() { return xSize; }
    public int getYSize() { return ySize; }
    public int getZSize() { return zSize; }

    public abstract boolean isEmpty();
}
