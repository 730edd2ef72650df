# Unpacks one AAR of the local Maven repository into <aar dir>/<groupId>.<artifactId> and its jars'
# classes into <classes dir>. Arguments: repository, aar dir, classes dir, the AAR's path.
set -e
rel=${4#"$1"/}
version_dir=$(dirname "$rel")
artifact_dir=$(dirname "$version_dir")
name=$(dirname "$artifact_dir" | tr / .).$(basename "$artifact_dir")
rm -rf "$2/$name"
mkdir -p "$2/$name"
unzip -q -o "$4" -d "$2/$name"
for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$3" -x 'META-INF/*'
done
true
