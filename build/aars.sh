#!/bin/bash
# Unpacks each AAR (classes.jar, res/, AndroidManifest.xml) into a folder of its own.
# usage: aars.sh AAR_FILES_DIR OUT_DIR
set -e
mkdir -p "$2"
for f in "$1"/*.aar; do
  d="$2/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    # aapt reads ids declared as <item type="id">, not as <id>
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
