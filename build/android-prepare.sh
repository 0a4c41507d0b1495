#!/bin/bash
# android-prepare.sh BASEDIR TARGETDIR FRAMEWORK_APK
#  - unpacks target/aar-files/{main,test}/*.aar into target/aar/NAME/ (resp. aar-test)
#  - extracts each AAR's classes.jar and libs/*.jar into target/classes (main) / target/test-classes (test)
#  - runs Debian aapt over src/main/res + every main AAR's res: R.java for the app and every AAR package,
#    and target/resources.ap_ for Robolectric
set -euo pipefail
base=$1; target=$2; fw=$3
unpack() { # $1 = aar-files subdir, $2 = unpack root, $3 = classes dir
  mkdir -p "$2" "$3"
  for f in "$target/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$2/$n"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f"); touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$3" && jar xf "$j")
    done
  done
  rm -rf "$3/META-INF"   # drop AAR jar manifests
}
unpack main "$target/aar" "$target/classes"
unpack test "$target/aar-test" "$target/test-classes"

manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$base/src/main/res")               # app res first: it wins over libraries
pkgs=(com.belroto.core)   # the core library's R comes from the same resources
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$fw" "${args[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
echo "aapt: $(find "$gen" -name R.java | wc -l) R.java files; extra packages: $extra"
