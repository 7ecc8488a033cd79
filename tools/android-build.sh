#!/usr/bin/env bash
# Run by Maven in generate-sources from the project's root: unpacks the AARs, puts their classes
# on the class path, makes R with Debian's aapt, and makes the stand-in server's certificates.
# Arguments: the certificates' folder and their password.
set -euo pipefail
certs="$1"
pass="$2"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/robolectric
for f in $t/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$t/aar/$n"
    # Robolectric's own AARs belong to the tests only
    case "$n" in
        monitor|espresso-idling-resource) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    unzip -qo "$t/aar/$n/classes.jar" -d "$out"
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF

libs="appcompat-v7 calligraphy design recyclerview-v7 shimmerlayout transition"
res=()
for l in $libs; do res+=(-S "$t/aar/$l/res"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:uk.co.chrisjenx.calligraphy:android.support.design:android.support.v7.recyclerview:io.supercharge.shimmerlayout:android.support.transition \
    -J $t/generated-sources/r -F $t/robolectric/resources.ap_
# the app's R stays final; the libraries' R are not
find $t/generated-sources/r -name R.java ! -path '*/com/talretor/*' \
    -exec sed -i 's/public static final int/public static int/' {} +

if [ ! -f "$certs/trust.p12" ]; then
    mkdir -p "$certs"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=blood-donors.example" \
        -ext "SAN=dns:blood-donors.example,dns:blood-app.example,dns:donor-api.example,dns:bloodapp.example" \
        -keystore "$certs/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
    keytool -exportcert -alias server -keystore "$certs/server.p12" -storepass "$pass" -file "$certs/server.cer"
    keytool -importcert -noprompt -alias server -file "$certs/server.cer" \
        -keystore "$certs/trust.p12" -storetype PKCS12 -storepass "$pass"
fi
