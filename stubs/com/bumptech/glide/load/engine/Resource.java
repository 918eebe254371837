// Stand-in for com.bumptech.glide.load.engine.Resource: holds one loaded resource.
package com.bumptech.glide.load.engine;

public interface Resource<Z> {
    Z get();
}
