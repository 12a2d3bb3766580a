package com.norvovel.eruption.android;

/**
 * ワークメモリの管理機構を提供します。<br>
 * モジュールが動的メモリ(ヒープ)を確保した場合、確保したメモリ量を再利用できなくなります。<br>
 * 一部の場合(MorphedTriMeshとMorphingMesh)でバッファの再利用を行う際に、
 * <code>BufferPool</code>を使用して、高速にバッファの確保が行えます。<br>
 * MCEAPIでは、モジュール内のヒープは、全てこのクラスインスタンスから確保されます。
 *
 */
public final class BufferPool {
}
