/*
 * Reads and writes one assignment record as a FlatBuffers table: the getters read fields from a
 * table that an Assignments vector points into, and the static helpers append such a table to a
 * FlatBufferBuilder. Each field has a fixed slot, and a getter's vtable offset is 4 plus twice the
 * slot, so slot 3 is read at offset 10 and slot 7 at offset 18. A field missing from the vtable
 * reads as null, 0 or false.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Assignment extends Table {
  
  /**
   * Points this view at the table starting at absolute index _i in _bb; Assignments.assignments
   * calls it after resolving a vector entry.
   */
  public void __init(int _i, ByteBuffer _bb) {
    __reset(_i, _bb);
  }
  
  public String weblab() {
    int o = __offset(4);
    // A zero vtable entry means the field was never written, so the string reads as null.
    if (o == 0) {
      return null;
    } else {
      o += bb_pos;
      return __string(o);
    }
  }

  public String treatment() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String version() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public long keepInCacheDateInMillis() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean canTrigger() { int o = __offset(14); return o != 0 && bb.get(o + bb_pos) != 0; }
  public boolean isLocked() { int o = __offset(18); return o != 0 && bb.get(o + bb_pos) != 0; }

  /**
   * The three string offsets must come from this same builder and be created before this call,
   * since a builder cannot create strings while a table is open. Slot numbers, not the order of
   * the add calls, fix where each field is read back.
   */
  public static int createAssignment(FlatBufferBuilder builder,
                                      int weblabOffset,
                                      int treatmentOffset,
                                      int versionOffset,
                                      boolean canTrigger,
                                      boolean isLocked,
                                      long keepInCacheDateInMillis) {
    Assignment.startAssignment(builder);
    Assignment.addWeblab(builder, weblabOffset);
    Assignment.addVersion(builder, versionOffset);
    Assignment.addTreatment(builder, treatmentOffset);
    Assignment.addKeepInCacheDateInMillis(builder, keepInCacheDateInMillis);
    Assignment.addCanTrigger(builder, canTrigger);
    // Slot 6 is always written as true.
    builder.addBoolean(6, true, false);
    Assignment.addIsLocked(builder, isLocked);
    return Assignment.endAssignment(builder);
  }

  /**
   * Reserves 8 slots, 0 to 7, matching the highest slot used.
   */
  public static void startAssignment(FlatBufferBuilder builder) { builder.startTable(8); }
  public static void addWeblab(FlatBufferBuilder builder, int weblabOffset) { builder.addOffset(0, weblabOffset, 0); }
  public static void addTreatment(FlatBufferBuilder builder, int treatmentOffset) { builder.addOffset(1, treatmentOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(2, versionOffset, 0); }
  public static void addKeepInCacheDateInMillis(FlatBufferBuilder builder, long keepInCacheDateInMillis) {
    builder.addLong(3, keepInCacheDateInMillis, 0L);
  }
  /**
   * A false value equals the default and is left out of the buffer, which canTrigger() still reads
   * as false.
   */
  public static void addCanTrigger(FlatBufferBuilder builder, boolean canTrigger) { builder.addBoolean(5, canTrigger, false); }
  public static void addIsLocked(FlatBufferBuilder builder, boolean isLocked) { builder.addBoolean(7, isLocked, false); }

  public static int endAssignment(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
