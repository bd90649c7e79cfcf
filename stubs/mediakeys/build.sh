#!/bin/sh
# Builds the stand-in for the Windows media-key native library (see mediakeys.c) into ./build.
# The library name is read from the System.loadLibrary call in app/WindowsFuncJNI.java, so it is
# written nowhere else. Start the program with -Djava.library.path=<this folder>/build to load it.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
SRC="$HERE/../../src/main/java/app/WindowsFuncJNI.java"
NAME=$(sed -n 's/.*System\.loadLibrary("\([^"]*\)").*/\1/p' "$SRC" | head -n 1)
[ -n "$NAME" ] || { echo "no System.loadLibrary name in $SRC" >&2; exit 1; }
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$HERE/build"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$HERE/build/lib$NAME.so" "$HERE/mediakeys.c"
echo "$HERE/build/lib$NAME.so"
