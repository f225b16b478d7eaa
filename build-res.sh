#!/usr/bin/env bash
# Android resources for a plain Maven build (no Gradle, no Android SDK).
# Run by maven-antrun-plugin in generate-sources (see pom.xml):
#   build-res.sh <basedir> <build dir> <app package> <java.home>
# (antrun first writes <build dir>/aars.properties: one line per AAR dependency, value = its file)
# 1. unpacks every AAR dependency (listed by antrun in aars.properties) to target/aars/<name>/
#    and its classes.jar (+ libs/*.jar) into target/classes, so javac, kotlinc, surefire
#    and exec all see them;
# 2. runs Debian's aapt over src/main/res + each AAR's res/ -> target/resources.ap_ and R.java
#    for the app package and every AAR package that has an R (R.txt not empty);
# 3. compiles those R.java into target/classes;
# 4. writes com/android/tools/test_config.properties (Robolectric's build-system contract)
#    into target/test-classes;
# 5. builds the native stand-in stubs/faraketab into target/native (java.library.path).
set -euo pipefail
base=$1 target=$2 app_pkg=$3 java_home=$4
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$framework" ] \
  || { echo "needs Debian's aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# the native stand-in first: it has its own up-to-date check
native=$target/native
if [ ! -f "$native/libFaraketab.so" ] || [ "$base/stubs/faraketab/faraketab.c" -nt "$native/libFaraketab.so" ]; then
  command -v gcc >/dev/null || { echo "needs gcc: apt-get install -y gcc" >&2; exit 1; }
  mkdir -p "$native"
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$native/libFaraketab.so" "$base/stubs/faraketab/faraketab.c"
fi
aars=$target/aars gen=$target/generated-sources/r classes=$target/classes
stamp=$target/android-res.stamp

# Up to date? (same AARs, nothing under res/, assets/, the manifest or this script changed)
inputs=("$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$0")
[ -d "$base/src/main/assets" ] && inputs+=("$base/src/main/assets")
key=$(grep -v '^#' "$target/aars.properties" | sort; echo "$app_pkg")
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$key" ] && [ -f "$classes/${app_pkg//.//}/R.class" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$stamp" | head -1)" ]; then
  echo "android resources up to date"; exit 0
fi
# R ids are compile-time constants inlined by javac/kotlinc: new ids mean every class must be
# rebuilt, so start from empty class dirs (the compilers then see missing outputs and recompile)
rm -rf "$aars" "$gen" "$classes" "$target/test-classes" "$stamp"
mkdir -p "$aars" "$gen" "$classes" "$target/test-classes/com/android/tools"

# unzip is much faster than the JDK's jar tool (one JVM per archive); either works
if command -v unzip >/dev/null; then extract() { unzip -qo "$1" -d "$2"; }
else extract() { (cd "$2" && "$java_home/bin/jar" xf "$1"); }; fi

res_args=(-S "$base/src/main/res")
pkgs=()
lib_assets=()
while IFS='=' read -r key aar; do                   # key: group\:artifact\:aar
  if [[ $key == *jar ]]; then extract "$aar" "$classes"; continue; fi   # a plain jar to jetify (Glide 3)
  dir=$aars/$(echo "${key%\\:aar}" | sed 's/\\:/_/g')  # target/aars/group_artifact
  mkdir -p "$dir"
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither <id name=".."/> (aapt2 shorthand) nor a format on a redeclared
    # android: attr, nor a fraction in <dimen>, and cannot resolve @id/x before the @+id/x
    # later in the same file
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' \
      -e 's|"@id/|"@+id/|g' {} +
    res_args+=(-S "$dir/res")
  fi
  # library assets (Iconify's icon font) go into the apk beside the app's own
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    lib_assets+=(-A "$dir/assets")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(grep -v '^#' "$target/aars.properties" | sort)
rm -rf "$classes/META-INF/MANIFEST.MF"
# SmartRefreshLayout's and Glide 3's published classes still name the old support library: jetify them
python3 "$base/jetify.py" "$classes"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" "${lib_assets[@]}" \
  -J "$gen" --custom-package "$app_pkg" --extra-packages "$extra" \
  -F "$target/resources.ap_"

"$java_home/bin/javac" -nowarn -encoding UTF-8 -d "$classes" $(find "$gen" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$app_pkg
EOF
echo "$key" > "$stamp"
