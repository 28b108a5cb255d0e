#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs (classes onto the classpath, res to aapt), makes the
# assets (the content database from its SQL, the lesson zips) and runs Debian's aapt for R and the resource package.
# Usage: tools/android-build.sh <build dir>
set -euo pipefail
out=$(realpath -m "$1")
cd "$(dirname "$0")/.."

mkdir -p "$out/classes" "$out/test-classes" "$out/test-aars"
for a in "$out"/aars/*.aar "$out"/test-aars/*.aar; do
  [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
  case "$a" in "$out"/test-aars/*) dest="$out/test-classes";; *) dest="$out/classes";; esac
  for j in "${a%.aar}"/classes.jar "${a%.aar}"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$dest"
  done
done

rm -rf "$out/assets"; mkdir -p "$out/assets/lessons"
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets/"
sqlite3 "$out/assets/amritalearning_mobile" < src/main/content/amritalearning_mobile.sql
(cd src/main/content/lessons && for d in lesson_*; do zip -qrX "$out/assets/lessons/$d.zip" "$d"; done)

res=(); pkgs=()
for a in "$out"/aars/*/; do
  a=${a%/}
  [ -d "$a/res" ] && res+=(-S "$a/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
