/*
 * Presents the range from offset to offset + length of a parent ImmutableList as a list of its
 * own, translating each index by offset. Array positions are reported relative to the parent's
 * arrayStart().
 */
package app.collections;

import javax.annotation.CheckForNull;

public final class ImmutableSubList extends ImmutableList {
  
  public final ImmutableList parent;
  public final transient int offset;
  public final transient int length;

  public ImmutableSubList(ImmutableList parent, int offset, int length) {
    super();
    this.parent = parent;
    this.offset = offset;
    this.length = length;
  }

  /**
   * With offset 2, subList(1, 3) is checked against length and then becomes parent.subList(3, 5).
   */
  @Override
  public ImmutableList subList(int fromIndex, int toIndex) {
    GeneralUtilsKt.checkRangeBounds(fromIndex, toIndex, length);
    ImmutableList source = parent;
    int start = offset;
    return source.subList(fromIndex + start, toIndex + start);
  }

  /**
   * With offset 2, get(1) checks 1 against length and then reads parent.get(3).
   */
  @Override
  public Object get(int index) {
    GeneralUtilsKt.checkElementIndex(index, length, "index");
    return parent.get(index + offset);
  }

  @Override
  public int arrayEnd() {
    return parent.arrayStart() + offset + length;
  }

  @Override
  public int arrayStart() {
    return parent.arrayStart() + offset;
  }

  @Override
  @CheckForNull
  public Object[] backingArray() {
    return parent.backingArray();
  }

  @Override
  public int size() {
    return length;
  }
}
