#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
# Input: target/aar-files/all/*.aar (every AAR dependency, any scope) and
#        target/aar-files/main/*.aar (compile-scope AARs), both copied by maven-dependency-plugin.
# Output: target/aar/<name>/          unpacked AARs
#         target/classes/             classes of compile-scope AARs (=> compile + test class path)
#         target/test-aar-classes/    classes of test-only AARs (androidx.test:monitor ...) for surefire
#         target/generated-sources/r  R.java for com.telrerel.puppy + every library package with an R.txt
#         target/app.ap_              compiled resources (resources.arsc + binary XML), for Robolectric
set -euo pipefail
BASEDIR="$1"
T="$BASEDIR/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/test-aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"

res_args=()
pkgs=()
for aar in "$T"/aar-files/all/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$T/aar-files/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-aar-classes"; fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -e "$j" ]; then
      unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2> >(grep -v 'caution: excluded filename not matched' >&2 || true)
    fi
  done
  [ "$dest" = "$T/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
