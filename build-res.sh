#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and makes R and the resources apk with aapt.
set -euo pipefail
cd "$(dirname "$0")"
frameworkRes="$1"
target=target
mkdir -p "$target/classes" "$target/classes-aar" "$target/generated-sources/r" "$target/aar-unpacked"
resDirs=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aar/$name.aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes-aar" && jar xf "../aar-unpacked/$name/classes.jar")
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resDirs+=(-S "$dir/res")
    fi
done
cp -r "$target/classes-aar/." "$target/classes/"
# AARs that only the tests use (androidx.test's monitor) go onto the test class path.
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
    [ -f "$target/aar/$(basename "$aar")" ] && continue
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar && cd "$OLDPWD/$target/test-classes" && jar xf "$tmp/classes.jar")
    rm -rf "$tmp"
done
# Stand-in APKs from stubs/apk/<name>/AndroidManifest.xml (and its res/, where there is one: the game,
# the plugin asset), signed with a throwaway key made here: target/stubs/<name>.apk; the plugin is copied
# into the (git-ignored) assets.
mkdir -p "$target/stubs" src/main/assets
[ -f "$target/stubs/stub.keystore" ] || keytool -genkeypair -keystore "$target/stubs/stub.keystore" -storepass android \
    -keypass android -alias stub -dname CN=stub -keyalg RSA -keysize 2048 -validity 10000 >/dev/null 2>&1
for manifest in stubs/apk/*/AndroidManifest.xml; do
    name=$(basename "$(dirname "$manifest")")
    res=(); [ -d "stubs/apk/$name/res" ] && res=(-S "stubs/apk/$name/res")
    aapt package -f -M "$manifest" "${res[@]}" -I "$frameworkRes" -F "$target/stubs/$name.apk"
    jarsigner -keystore "$target/stubs/stub.keystore" -storepass android "$target/stubs/$name.apk" stub >/dev/null
done
cp "$target/stubs/plugin-minecraft.apk" src/main/assets/plugin-minecraft.apk
extra=com.google.android.gms:com.facebook.ads:android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:android.support.fragment:android.support.v4
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resDirs[@]}" \
    -A src/main/assets -I "$frameworkRes" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
