/*
 * A mutable integer point used as a hash map key, with equality and hashing by value on x and y.
 * `of` hands out one shared scratch instance for lookups without allocating.
 */
package com.talderex.isometricviewer.Utils;

public class GridPoint {
  public int x, y;

  public GridPoint() {
  }

  public GridPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  private static int hash(int x, int y) {
    // For example, (2, 3) hashes to 2021, and so does (0, 2021); such collisions are harmless
    // because equals compares both fields.
    return x * 1009 + y;
  }

  /**
   * The holder class creates the shared instance only on the first call to of. Callers must copy
   * it before storing it as a map key, since the next call rewrites it.
   */
  private static class Holder {
    final static GridPoint instance = new GridPoint();
  }

  // returns a shared instance that is overwritten on every call
  public static GridPoint of(int x, int y) {
    return Holder.instance.set(x, y);
  }

  public void setX(int x) {
    this.x = x;
  }

  public GridPoint set(int x, int y) {
    this.x = x;
    this.y = y;
    return this;
  }

  public void setY(int y) {
    this.y = y;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GridPoint) {
      GridPoint grid = (GridPoint) obj;
      return (grid.x == x && grid.y == y);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return hash(x, y);
  }

  @Override
  public String toString() {
    return "x: " + x + " y:" + y;
  }
}
