// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: here only the type that channels are built on.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
