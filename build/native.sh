#!/usr/bin/env bash
# Generates the TSL* protobuf classes from src/main/proto with the protoc that Maven copied, and builds
# libnative-lib (loaded by library/util/Utils) from src/main/c with gcc.
set -euo pipefail
base=$1; target=$2; jhome=$3
chmod +x "$target/protoc/protoc"
mkdir -p "$target/generated-sources/protobuf" "$target/native"
"$target/protoc/protoc" --proto_path="$base/src/main/proto" --java_out="$target/generated-sources/protobuf" "$base"/src/main/proto/*.proto
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libnative-lib.so" "$base"/src/main/c/*.c
