#!/bin/bash
# Pre-build step for AAR-based Android code under plain Maven (run by exec-maven-plugin in generate-sources).
#  1. copies every unpacked AAR's classes.jar (and libs/*.jar) content into target/classes,
#  2. links src/main/res + the AARs' res with Debian's aapt against framework-res.apk, giving
#     target/generated-sources/r/**/R.java (app package + every AAR package + extra packages)
#     and target/android/resources.ap_ (binary resources for Robolectric),
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# usage: android-res.sh BASEDIR EXTRA_R_PACKAGES(colon-separated, may be empty) [BUILD_DIR (default BASEDIR/target)]
# expects target/aar/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar, prependGroupId)
set -euo pipefail
B=$(cd "$1" && pwd); EXTRA=${2:-}
T=${3:-$B/target}; AAR=$T/aar; GEN=$T/generated-sources/r; OUT=$T/android; FIXRES=$OUT/aar-res
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$FIXRES" "$T/classes" "$T/test-classes/com/android/tools"
SARGS=(-S "$B/src/main/res"); PKGS=()
# support-library AARs first: androidx.core / versionedparcelable repeat some of their classes
# (android.support.v4.os.IResultReceiver, androidx.versionedparcelable.*), and the androidx copy must win
shopt -s nullglob
for f in "$AAR"/com.android.support.*.aar "$AAR"/android.arch.*.aar $(ls "$AAR"/*.aar | grep -v -e '/com\.android\.support\.' -e '/android\.arch\.'); do
  n=$(basename "$f" .aar); d=$AAR/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  # android.support.* res clash with androidx res (same attr names, other formats): their R classes
  # are still generated (names match the androidx ones), only their res dirs are left out.
  case "$pkg" in android.support.*|android.arch.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$FIXRES/$n"
    # aapt v1 does not know the <id name=".."/> shorthand written by newer AGP
    find "$FIXRES/$n" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    SARGS+=(-S "$FIXRES/$n")
  fi
done
rm -rf "$T/classes/META-INF"
[ -n "$EXTRA" ] && IFS=: read -r -a EX <<< "$EXTRA" && PKGS+=("${EX[@]}")
EXTRA_ARG=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${SARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA_ARG" -F "$OUT/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
PROPS
echo "android-res: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#SARGS[@]} / 2 )) res dirs linked"
