package com.valtevik.webapp.diff.parent.diffs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceParent;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * <p>
 * A parent difference is composed of one or more differences.
 * </p>
 * 
 */
public abstract class ParentDiff extends DiffEntry implements DifferenceParent {

	/**
	 * Null entries sort after non-null ones, and two nulls are equal.
	 */
	public static final Comparator<ParentDiff> DEFAULT_COMPARATOR = (o1, o2) -> {
    int result;
    if (o1 != null) {
      result = o2 != null ? o1.compareTo(o2) : -1;
    } else {
      result = o2 != null ? 1 : 0;
    }
    return result;
  };
  
  /**
   * Children differences.
   */
  protected List<Difference> children = new ArrayList<>();
  
  /**
   * Left document.
   */
  protected AuthorDocumentModel leftDoc;
  /**
   * Right document.
   */
  protected AuthorDocumentModel rightDoc;
	/**
	 * If <code>true</code> must recompute intervals.
	 */
	protected boolean recomputeIntervals = true;
  
  /**
   * Initial change type.
   */
  private DifferenceType initialChildType = null;
  
  /**
   * Constructor with an initial child difference.
   * 
   * @param leftDoc Left document.
   * @param rightDoc Right document.
   * @param child The initial child difference.
   */
  public ParentDiff(AuthorDocumentModel leftDoc, AuthorDocumentModel rightDoc,
      Difference child) {
    // Intervals are not known yet; the subclass computes them lazily through updateOffsets.
    super(null, null, null, null);
    
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
    
    // The child must not be null, since its type is read right after it is added.
    addChildDiff(child);
    
    this.initialChildType = child.getType();
  }

  /**
   * Adds a child difference to this block difference.  
   *
   * @param child the difference to add
   */
  public void addChildDiff(Difference child) {
  	children.add(child);
  	// Must recompute the intervals.
    recomputeIntervals = true;
  }

  /**
   * Remove the given child difference from this block difference.
   */
  public void removeChildDiff(Difference child) {
  	// Removing the last child leaves the parent empty; its type then falls back to the initial
  	// child type.
  	children.remove(child);
  	// Must recompute the intervals.
  	recomputeIntervals = true;
  }
  
  @Override
  public int getLeftIntervalStart() {
    // Every interval getter first brings the offsets up to date, so reads may trigger a
    // recomputation.
    updateOffsets();
    return super.getLeftIntervalStart();
  }

  @Override
  public int getLeftIntervalEnd() {
    updateOffsets();
    return super.getLeftIntervalEnd();
  }
  
  @Override
  public int getRightIntervalStart() {
    updateOffsets();
    return super.getRightIntervalStart();
  }
  
  @Override
  public int getRightIntervalEnd() {
    updateOffsets();
    return super.getRightIntervalEnd();
  }
  
  /**
   * Update endpoint offsets.
   */
  protected abstract void updateOffsets();

  /**
   * Returns the type of the difference.
   * If all sub-ranges have the same type, then this type is returned.
   * If all sub-ranges do not have the same type, then the type 
   * {@see DifferenceType.BOTH_CHANGED} is returned.
   * If there are no sub-ranges, the type of the initial child is returned.
   * 
   * @return the type of the difference.
   */
  @Override
  public DifferenceType getType() {
    // Mixed child types give BOTH_CHANGED. With no children, the initial child type is returned.
    DifferenceType type = null;
    for (Difference child : children) {
      if (type == null) {
        type = child.getType();
      } else if (type != child.getType()) {
        type = DifferenceType.BOTH_CHANGED;
      }
    }
    
    if (type == null) {
      type = this.initialChildType;
    }
    
    return type;
  }
  
  /**
   * Determines whether a difference span contains no difference.
   * 
   * @return true if the difference represented by this object contains no differences
   */
  public boolean isEmpty() {
    return children.isEmpty();
  }
  
  /**
   * Returns the collection of individual differences that comprise this difference.
   * 
   * @return the sub-differences included in this difference; otherwise, 
   *  an empty list of differences.
   */
  @Override
  public List<Difference> getChildren() {
    // This is the live list; changes made through it do not set recomputeIntervals, so markInvalid
    // must be called after them.
    return children;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("Difference: \n");
    sb.append("left interval : [").append(getLeftIntervalStart()).append(", ")
        .append(getLeftIntervalEnd()).append("]\n");
    sb.append("right interval : [").append(getRightIntervalStart()).append(", ")
        .append(getRightIntervalEnd()).append("]\n");

    return sb.toString();
  }
  
  /**
   * Checks if equal
   */
  @Override
  public boolean equals(Object obj) {
    boolean equals = (obj == this);
    if (!equals && obj instanceof ParentDiff) {
      ParentDiff other = (ParentDiff) obj;
      // Children are compared first; the interval getters below may recompute offsets.
      equals = Equaler.verifyListEquals(this.getChildren(), other.getChildren());
      if (equals) {
        // Quick check on length for rough validation.
        equals = 
            getLeftIntervalLength() == other.getLeftIntervalLength() && 
            getRightIntervalLength() == other.getRightIntervalLength(); 
        if (equals) {
          equals = 
              (getLeftIntervalStart() == other.getLeftIntervalStart()) 
              && (getLeftIntervalEnd() == other.getLeftIntervalEnd()) 
              && (getRightIntervalStart() == other.getRightIntervalStart()) 
              && (getRightIntervalEnd() == other.getRightIntervalEnd()) 
              ;
        }
      }
    }
    return equals;
  }
  
  @Override 
  public int compareTo(Object o) {
    // Empty parents sort after non-empty ones, and anything that is not a ParentDiff compares as
    // equal.
    int toReturn = 0;
    if (o instanceof ParentDiff) {
      if (((ParentDiff)o).isEmpty()) {
        toReturn = isEmpty()? 0 : -1;
      } else {
        toReturn = isEmpty()? 1 : super.compareTo(o);
      }
    }
    
    return toReturn;
  }
  
  @Override
  public int hashCode() {
    // The four offsets are concatenated as text, so values such as 1,23 and 12,3 give the same
    // string. Equal objects still hash alike, because equals requires the same endpoints.
    String hash = "" + getLeftIntervalStart() + getLeftIntervalEnd() + getRightIntervalStart() + getRightIntervalEnd();
    return hash.hashCode();
  }
  
  /**
   * Mark the computed intervals as invalid.
   */
  public void markInvalid() {
    // Forces updateOffsets to rebuild the endpoints on the next interval read.
    recomputeIntervals  = true;
  }

  /**
   * Whether this parent difference includes the given difference. If the ranges of the diff are inside
   * the ranges of this difference, this method returns true. Used to determine whether a difference is a child of
   * this parent difference.
   *
   * @param diff The difference.
   * 
   * @return <code>true</code> if the intervals of <code>diff</code> are included in this diff intervals.
   */
  public boolean includes(Difference diff) {
    // Inclusion is checked on both sides; a diff that lies inside only one side does not count.
    return getLeftIntervalStart() <= diff.getLeftIntervalStart() &&
        getLeftIntervalEnd() >= diff.getLeftIntervalEnd() &&
        getRightIntervalStart() <= diff.getRightIntervalStart() &&
        getRightIntervalEnd() >= diff.getRightIntervalEnd();
  }
}
