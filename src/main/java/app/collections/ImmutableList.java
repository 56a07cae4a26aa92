/*
 * Implements a read-only, random-access java.util.List whose searching, equality, hashing, copying
 * and iteration are built from size() and get(int), which subclasses supply. The index-based
 * mutators declared here throw UnsupportedOperationException. Sublists are ImmutableSubList views
 * into this list, iterators are ImmutableListIterator cursors, and empty results reuse the shared
 * ArrayBackedList.EMPTY and EMPTY_ITERATOR.
 */
package app.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList<E> extends ReadOnlyCollection<E> implements List<E>, RandomAccess {

  /**
   * Handed out by listIterator(int) for every empty list instead of a new cursor; its index only
   * moves after a successful hasNext or hasPrevious check.
   */
  public static final ReadOnlyListIterator<Object> EMPTY_ITERATOR = new ImmutableListIterator(ArrayBackedList.EMPTY, 0);

  /**
   * A zero length returns the shared empty list and ignores elements; any other length wraps
   * elements with that length.
   */
  public static <E> ImmutableList<E> ofArray(Object[] elements, int length) {
    if (length == 0) {
      return (ImmutableList<E>) ArrayBackedList.EMPTY;
    }
    return new ArrayBackedList<>(elements, length);
  }

  /**
   * Writes elements into target starting at offset and returns the next free slot: size 3 at
   * offset 2 fills target[2..4] and returns 5. A target that is too short throws
   * ArrayIndexOutOfBoundsException partway through.
   */
  @Override
  public int copyIntoArray(Object[] target, int offset) {
    int size = this.size();
    for (int index = 0; index < size; ++index) {
      target[offset + index] = this.get(index);
    }

    return offset + size;
  }

  @Deprecated
  public final void add(int index, E element) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public final boolean addAll(int index, Collection<? extends E> elements) {
    throw new UnsupportedOperationException();
  }

  /**
   * Delegates to indexOf, so a null argument is never found.
   */
  public final boolean contains(@CheckForNull Object object) {
    boolean found;
    if (indexOf(object) >= 0) {
      found = true;
    } else {
      found = false;
    }

    return found;
  }

  /**
   * After the bounds check, a full-length range returns this list and an empty range the shared
   * empty list; otherwise a view is made without copying, e.g. size 5 with subList(1, 4) gives
   * offset 1, length 3.
   */
  public ImmutableList<E> subList(int fromIndex, int toIndex) {
    GeneralUtilsKt.checkRangeBounds(fromIndex, toIndex, this.size());
    int length = toIndex - fromIndex;
    ImmutableList<E> result;
    if (length == this.size()) {
      result = this;
    } else if (length == 0) {
      result = (ImmutableList<E>) ArrayBackedList.EMPTY;
    } else {
      result = (ImmutableList<E>)(new ImmutableSubList(this, fromIndex, length));
    }

    return result;
  }

  /**
   * Accepts any List, not only ImmutableList. After the identity and size checks, random-access
   * lists are compared by index and others by walking both iterators in step.
   */
  public final boolean equals(@CheckForNull Object object) {
    if (object == this) {
      return true;
    } else if (!(object instanceof List)) {
      return false;
    } else {
      List other = (List)object;
      int size = this.size();
      if (size != other.size()) {
        return false;
      } else {
        boolean randomAccess = other instanceof RandomAccess;
        if (randomAccess) {
          int index = 0;

          boolean result;
          while (true) {
            if (index >= size) {
              result = true;
              break;
            }

            if (!Strings.equalsNullable(this.get(index), other.get(index))) {
              result = false;
              break;
            }

            ++index;
          }

          return result;
        } else {
          Iterator thisIterator = this.iterator();
          Iterator otherIterator = other.iterator();

          while (thisIterator.hasNext()) {
            if (!otherIterator.hasNext() || !Strings.equalsNullable(thisIterator.next(), otherIterator.next())) {
              return false;
            }
          }

          return !otherIterator.hasNext();
        }
      }
    }
  }

  /**
   * Valid positions run from 0 to size inclusive, where size places the cursor after the last
   * element; any other position throws IndexOutOfBoundsException.
   */
  public final ReadOnlyListIterator<E> listIterator(int index) {
    int size = this.size();
    ReadOnlyListIterator<E> result;
    if (index >= 0 && index <= size) {
      if (this.isEmpty()) {
        result = (ReadOnlyListIterator<E>)EMPTY_ITERATOR;
      } else {
        result = (ReadOnlyListIterator<E>)(new ImmutableListIterator(this, index));
      }

      return result;
    } else {
      throw new IndexOutOfBoundsException(GeneralUtilsKt.outOfBoundsMessage(index, size, "index"));
    }
  }

  /**
   * Starts at 1 and folds in each element as result * 31 + hash, with int overflow wrapping;
   * element hashes 2 and 3 give 33, then 33 * 31 + 3 = 1026.
   */
  public final int hashCode() {
    int size = this.size();
    int result = 1;

    for (int index = 0; index < size; ++index) {
      result = result * 31 + this.get(index).hashCode();
    }

    return result;
  }

  /**
   * Matches using the argument's equals, so a null argument returns -1 without scanning.
   */
  public final int indexOf(@CheckForNull Object object) {
    if (object == null) {
      return -1;
    } else {
      int size = this.size();

      int index;
      for (index = 0; index < size; ++index) {
        if (object.equals(this.get(index))) {
          return index;
        }
      }

      index = -1;
      return index;
    }
  }

  public final Iterator iterator() {
    return this.listIterator();
  }

  public final int lastIndexOf(@CheckForNull Object object) {
    if (object == null) {
      return -1;
    } else {
      for (int index = this.size() - 1; index >= 0; --index) {
        if (object.equals(this.get(index))) {
          return index;
        }
      }

      return -1;
    }
  }

  public final ListIterator listIterator() {
    return this.listIterator(0);
  }

  @Deprecated
  public final E remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public final E set(int index, E element) {
    throw new UnsupportedOperationException();
  }

  /**
   * The length of 3 is never zero, so ofArray always wraps this fresh array.
   */
  public static final <E> ImmutableList<E> of(E element1, E element2, E element3) {
    Object[] elements = new Object[]{element1, element2, element3};
    Strings.checkElementsNotNull(elements, 3);
    return ofArray(elements, 3);
  }
}
