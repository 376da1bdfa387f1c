package com.valtevik.webapp.diff.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates ids for indexed objects.
 */
class IdIndexer<T> {
  /**
   * Index of the objects. 
   */
  private final Map<T, Long> objectToId = new HashMap<T, Long>();
  
  /**
   * Monoton counter. 
   */
  private final AtomicLong idCounter;
  
  /**
   * Constructor.
   * @param idCounter The counter.
   */
  public IdIndexer(AtomicLong idCounter) {
    // Indexers sharing one counter never hand out the same id.
    this.idCounter = idCounter;
  }
  
  /**
   * Constructor.
   * Generates ids starting from 0;
   */
  public IdIndexer() {
    this.idCounter = new AtomicLong();
  }

  /**
   * Get an unique id for an object.
   * 
   * @param object The object.
   * @return Get an unique id for an object. The objects are indexed based on value, so to elements that are equal
   * will have the same id.
   */
  public long getId(T object) {
    // Null objects are rejected with NullPointerException.
    Objects.requireNonNull(object);
    
    long id = -1;
    
    // Lookup relies on the objects' equals and hashCode, so equal objects share one id. New
    // objects get the next counter value: 0, 1, 2 and so on.
    Long objectId = objectToId.get(object);
    if(objectId != null) {
      id = objectId;
    } else {
      id = indexObject(object);
    }
    
    return id;
  }

  /**
   * Index an object.
   * 
   * @param object
   *          to index.
   */
  private long indexObject(T object) {
    long currentId = this.idCounter.getAndIncrement();
    objectToId.put(object, currentId);
    return currentId;
  }
}
