// Stand-in for the Places SDK's com.google.android.libraries.places.api.model.TypeFilter (every place in the
// stand-in's list is an address).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
