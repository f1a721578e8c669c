/*
 * Implements k.a by answering a() through a call on the b it was built with.
 */
package com.yuntongxun.ecsdk.core.b.a;

import com.yuntongxun.ecsdk.platformtools.k;

final class c
  implements k.a
{
  final b a;

  c(b owner)
  {
    this.a = owner;
  }

  @Override
  public final boolean a()
  {
    return b.access$4800(this.a);
  }
}
