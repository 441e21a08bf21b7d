/*
 * Root table of the FlatBuffers backup: it holds three strings, read by key(), sessionId() and
 * marketId(), and a vector of Assignment tables. getRootAsAssignments turns a loaded buffer into a
 * view. Writers create the strings and the vector first, then start, fill, end and finish the root
 * table in that order.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Assignments extends Table {
  public static Assignments getRootAsAssignments(ByteBuffer _bb) {
    Assignments obj = new Assignments();
    // FlatBuffers data is little-endian; the four bytes at the buffer's position give the root
    // table's offset from that position.
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    obj.__init(_bb.position() + _bb.getInt(_bb.position()), _bb);
    return obj;
  }

  public void __init(int _i, ByteBuffer _bb) {
    __reset(_i, _bb);
  }
  
  public String key() {
    int o = __offset(4);
    if (o == 0) {
      return null;
    } else {
      o += bb_pos;
      return __string(o);
    }
  }

  public String sessionId() {
    int o = __offset(6);
    if (o == 0) {
      return null;
    } else {
      o += bb_pos;
      return __string(o);
    }
  }

  public String marketId() {
    int o = __offset(8);
    if (o == 0) {
      return null;
    } else {
      o += bb_pos;
      return __string(o);
    }
  }

  public Assignment assignments(int j) {
    return assignments(new Assignment(), j);
  }

  /**
   * Passing obj lets a caller reuse one view across a loop. Each vector entry is a 4-byte relative
   * offset, so entry 2 sits at x + 8, and __indirect turns it into the table's absolute index.
   * Callers keep j below assignmentsLength(), as no range check is made here.
   */
  public Assignment assignments(Assignment obj, int j) {
    int o = __offset(10);
    if (o != 0) {
      int x = __vector(o);
      int offset = x + j * 4;
      offset = __indirect(offset);
      obj.__init(offset, bb);
      return obj;
    } else {
      return null;
    }
  }

  public int assignmentsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

  public static void startAssignments(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addKey(FlatBufferBuilder builder, int keyOffset) { builder.addOffset(0, keyOffset, 0); }
  public static void addSessionId(FlatBufferBuilder builder, int sessionIdOffset) { builder.addOffset(1, sessionIdOffset, 0); }
  public static void addMarketId(FlatBufferBuilder builder, int marketIdOffset) { builder.addOffset(2, marketIdOffset, 0); }
  public static void addAssignments(FlatBufferBuilder builder, int assignmentsOffset) { builder.addOffset(3, assignmentsOffset, 0); }
  /**
   * The builder fills its buffer from the end toward the start, so adding offsets in reverse
   * leaves data[0] as element 0.
   */
  public static int createAssignmentsVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
    return builder.endVector();
  }

  public static int endAssignments(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  /**
   * Writes the root offset that getRootAsAssignments reads back.
   */
  public static void finishAssignmentsBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
