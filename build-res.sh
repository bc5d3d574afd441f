#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project's root, with the JDK's home as $1.
# 1. Unpacks the AARs that target/aar holds (Maven puts none on a class path): their classes go to
#    target/classes (test-scope ones to target/test-classes), their res/ to aapt.
# 2. Makes R and the resources apk that Robolectric loads with Debian's aapt.
# 3. Makes the dispatch-server replacement's TLS key for localhost, and a trust store for the
#    tests: the JDK's CA certificates plus that key's certificate.
set -euo pipefail
java_home=$1
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/tls"

res_args=()
packages=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # Test-scope AARs that the app also uses are already in target/classes.
        [ "$scope" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
        dir=$t/aar/unpacked/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # Debian's aapt v1 does not take <id name="x"/>.
            find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"

if [ ! -e "$t/tls/trust.p12" ]; then
    keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost -storetype PKCS12 -keystore "$t/tls/server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -alias localhost -keystore "$t/tls/server.p12" -storepass changeit -file "$t/tls/localhost.cer"
    keytool -importkeystore -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
        -destkeystore "$t/tls/trust.p12" -deststoretype PKCS12 -deststorepass changeit -noprompt >/dev/null 2>&1
    keytool -importcert -noprompt -alias localhost -file "$t/tls/localhost.cer" -keystore "$t/tls/trust.p12" -storepass changeit
fi
