#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the build list into one source tree, merges the AARs' classes
# into target/aar-classes.jar (kotlinc's class path) and target/classes (javac's and the tests'), links src/main/res with the AARs' res/ by Debian's aapt against framework-res (API 29),
# writes R for the app's and the AARs' packages, R_2 and the other names of R as renamed copies, the
# resource APK that Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
android_all=${2:-$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$t/aar-res" "$gen" "$t/test-classes/com/android/tools"

# Packages whose R the code imports (R namespaces, not always code packages).
app_packages=$(tr '\n' ':' < "$base/scripts/r-packages.txt" | sed 's/:$//')

# 1. AAR classes and res. The old com.android.support AARs (pulled by swipy) only add classes: their res
#    would clash with androidx's.
res_args=() extra=""
for aar in "$t"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar-res/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -o -q "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    [ -d "$d/res" ] && python3 "$base/scripts/fix-aar-res.py" "$d/res"
    touch "$d/.done"
  fi
  case "$n" in support-*-24.*|appcompat-v7-*|animated-vector-drawable-*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  res_args+=(-S "$d/res")
  extra="$extra:$pkg"
done

shopt -s nullglob
if [ ! -f "$t/aar-classes.done" ] || [ -n "$(find "$t/aars" -newer "$t/aar-classes.done")" ]; then
python3 - "$t/aar-classes.jar" "$t"/aar-res/*/classes.jar "$t"/aar-res/*/libs/*.jar <<'PY'
import sys, zipfile
seen = set()
with zipfile.ZipFile(sys.argv[1] + '.new', 'w', zipfile.ZIP_DEFLATED) as out:
    for path in sys.argv[2:]:
        with zipfile.ZipFile(path) as z:
            for name in z.namelist():
                if name not in seen and not name.endswith('/') and name != 'META-INF/MANIFEST.MF':
                    seen.add(name)
                    out.writestr(name, z.read(name))
PY
mv "$t/aar-classes.jar.new" "$t/aar-classes.jar"
unzip -o -q "$t/aar-classes.jar" -d "$t/classes" && touch "$t/aar-classes.done"
fi
shopt -u nullglob

# 2. Link. Attributes that API 29 lacks are dropped from the AARs' copies, one aapt run at a time.
link() {
  rm -rf "$gen" && mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -I "$framework" -F "$t/resources.ap_" \
    --extra-packages "$app_packages$extra" --min-sdk-version 21 --target-sdk-version 34 2> "$t/aapt.log"
}
for try in $(seq 1 40); do
  link && break
  names=$(sed -n -e "s/.*No resource identifier found for attribute '\([^']*\)' in package 'android'.*/\1/p" \
                 -e "s/.*No resource found that matches the given name: attr 'android:\([^']*\)'.*/\1/p" \
                 -e "s/.*unable to find attribute android:\([A-Za-z_]*\).*/\1/p" "$t/aapt.log" | sort -u)
  if [ -z "$names" ] || [ "$try" = 40 ]; then cat "$t/aapt.log" >&2; exit 1; fi
  python3 "$base/scripts/fix-aar-res.py" "$t"/aar-res/*/res --drop $names
done

python3 "$base/scripts/fix-r.py" "$gen" "$t/dropped-styleables.txt" "$android_all"

# 3. The other names of R: renamed copies.
while read -r pkg name; do
  [ -n "$pkg" ] || continue
  dir=$gen/$(echo "$pkg" | tr . /)
  sed -e "s/public final class R {/public final class $name {/" "$dir/R.java" > "$dir/$name.java"
done < "$base/scripts/r-aliases.txt"

# 4. The build list (pom.xml): its folders and files of src/main/java, linked into one source tree.
rm -rf "$t/generated-sources/build"
for f in $(printf '%s
' ${3:-} | sort -u); do
  parent=$f; linked=""
  while [ "$parent" != "." ]; do parent=$(dirname "$parent"); [ -L "$t/generated-sources/build/$parent" ] && linked=1; done
  [ -z "$linked" ] || continue
  mkdir -p "$t/generated-sources/build/$(dirname "$f")" && ln -s "$base/src/main/java/$f" "$t/generated-sources/build/$f"
done

# 5. Robolectric reads the linked resources from here.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.elberex
EOF
