#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path, makes the R classes with Debian's aapt and stages
# the sources named in build/sources.txt (run by Maven at generate-sources).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r

res_dirs=()
packages=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt takes neither the short <id name="x"/> form nor android:lStar (API 31).
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[^/]*\/>/<item type="id" name="\1"\/>/g'
      # Nor aapt2's <macro> resources (material): inlined where they are used; nor resources for
      # API 30+ (its framework is API 29), forward @id references in layouts, or a format given
      # to an android: attribute in a styleable.
      if grep -rq '<macro' "$dir/res"; then perl build/inline-macros.pl "$dir/res"; fi
      rm -rf "$dir"/res/*-v3[0-9]
      { grep -rl '<dimen name="[^"]*">[0-9.]*%<' "$dir/res" || true; } | xargs -r sed -i 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/'
      { grep -rl '"@id/' "$dir"/res/layout* 2>/dev/null || true; } | xargs -r sed -i 's/"@id\//"@+id\//g'
      { grep -rl '<attr format="[^"]*" name="android:' "$dir/res" || true; } | xargs -r sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
      if grep -rq 'android:lStar' "$dir/res"; then
        grep -rl 'android:lStar' "$dir/res" | xargs sed -i 's/android:lStar/android_lStar/g'
        mkdir -p "$dir/res/values"
        printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$dir/res/values/lstar.xml"
      fi
    fi
    rm -f $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# R classes for the project's own resource packages, besides the manifest's.
packages+=($(grep -v "^#" build/r-packages.txt || true))
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

# Stage the listed sources.
rm -rf $T/staged; mkdir -p $T/staged/java
shopt -s globstar nullglob extglob
(cd src/main/java
 grep -v '^\s*#' ../../../build/sources.txt | while read -r pattern; do
   [ -n "$pattern" ] || continue
   for f in $pattern; do cp --parents "$f" ../../../$T/staged/java/; done
 done)
