#!/usr/bin/env bash
# Build steps that Maven has no plugin for, run by the pom at generate-sources:
#  1. each AAR's classes.jar onto the class paths (main classes, or test classes for test AARs),
#  2. the resources: res.apk packaged by Debian's aapt with the ids that the tree's R.java files give,
#     and R sources for the AAR packages and the project R classes that the tree lacks,
#  3. the JNI libraries from src/main/c/* and stubs/native/*, one library a folder.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes
extra=(jp.co.sydatra.ebook.core jp.co.sydatra.menufloatingactionbutton)
res_dirs=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$T/aar/$name
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case "$aar" in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
  if [ -d "$d/res" ] && [ "$out" = $T/classes ]; then
    # aapt 10 reads no <id name=.../> element
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    # framework-res 10 has no android:lStar (API 31): core reads the app's lStar in its place (below)
    { grep -rl 'name="android:lStar"' "$d/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
    res_dirs+=("$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ] && extra+=("$pkg")
  fi
done

# 2. manifest and resources
python3 build/merge_manifest.py src/main/AndroidManifest.xml $T/AndroidManifest.xml $T/aar/*/AndroidManifest.xml
rm -rf $T/res-app $T/generated-sources/r && mkdir -p $T/res-app $T/generated-sources/r
[ -d src/main/res ] && cp -r src/main/res/. $T/res-app/
mkdir -p $T/res-app/values
moved=$(python3 build/public_xml.py $T/res-app "${res_dirs[@]}")
args=()
for r in "${res_dirs[@]}"; do args+=(-S "$r"); done
aapt package -f --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -S $T/res-app "${args[@]}" \
  -I $FRAMEWORK -F $T/res.apk -m -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
[ "$moved" != 0 ] && python3 build/relocate_type.py $T/res.apk "$moved" 1 $T/generated-sources/r
find $T/generated-sources/r -name R.java | xargs sed -i \
  's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
# the tree holds R for its own packages: keep only the generated ones it lacks
for f in $(cd $T/generated-sources/r && find . -name R.java); do
  [ -f "src/main/java/$f" ] && rm "$T/generated-sources/r/$f"
done

# 3. JNI libraries
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p $T/native
for d in src/main/c/*/ stubs/native/*/; do
  ls "$d"*.c >/dev/null 2>&1 || continue
  name=$(basename "$d")
  gcc -shared -fPIC -O2 -pthread -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -Istubs/native/include \
    -o "$T/native/lib$name.so" "$d"*.c -lsqlite3 -lz -lm
done
