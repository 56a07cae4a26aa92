/*
 * Walks an ImmutableList by position, with index pointing at the element next() would return. The
 * size is read once at construction, and hasNext compares against that stored value.
 */
package app.collections;

import java.util.NoSuchElementException;

public final class ImmutableListIterator extends ReadOnlyListIterator {

  public final ImmutableList list;
  public final int size;
  public int index;

  public ImmutableListIterator(ImmutableList list, int index) {
    super();
    int listSize = list.size();
    this.list = list;
    this.size = listSize;
    if (index >= 0 && index <= listSize) {
      this.index = index;
      return;
    } else {
      throw new IndexOutOfBoundsException(GeneralUtilsKt.outOfBoundsMessage(index, listSize, "index"));
    }
  }

  @Override
  public boolean hasNext() {
    return index < size;
  }

  @Override
  public boolean hasPrevious() {
    return index > 0;
  }

  /**
   * Returns, then advances, while previous() steps back and then returns: on a size-2 list at
   * index 0, next then previous both yield element 0 and leave index at 0.
   */
  @Override
  public Object next() {
    if (hasNext()) {
      int current = index++;
      return list.get(current);
    } else {
      throw new NoSuchElementException();
    }
  }

  @Override
  public int nextIndex() {
    return index;
  }

  @Override
  public Object previous() {
    if (hasPrevious()) {
      int current = --index;
      return list.get(current);
    } else {
      throw new NoSuchElementException();
    }
  }

  @Override
  public int previousIndex() {
    return index - 1;
  }
}
