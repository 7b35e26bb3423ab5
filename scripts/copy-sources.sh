#!/usr/bin/env bash
# The build compiles a filtered copy of src/main/java: without the files named in the not-yet-compiling list, and
# without the committed copies of what Dagger/Hilt generate now (*Module_Provide*Factory.java, *_HiltModules.java:
# they stay in the repo, out of the build, because kapt writes the same classes).
# Usage: copy-sources.sh <src/main/java> <copy dir> <not-yet-compiling list> [<path prefixes to leave out, comma-separated>]
# (the prefixes are for a developer's partial build, e.g. -Dbuild.exclude=ru/velrefen/app/screens/)
set -euo pipefail
SRC=$1; OUT=$2; LIST=$3; EXCLUDE=${4:-}
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$SRC"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort > "$OUT.all"
{ sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$LIST"
  for prefix in ${EXCLUDE//,/ }; do grep "^$prefix" "$OUT.all" || true; done; } | sort -u > "$OUT.skip"
comm -23 "$OUT.all" "$OUT.skip" | grep -v -e 'Module_Provide[A-Za-z]*Factory\.java$' -e '_HiltModules\.java$' > "$OUT.files" || true
tar -cf - -T "$OUT.files" | tar -xf - -C "$OUT"
