// Stand-in for Minecraft's FoodData (see README: stubs/).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5f, exhaustion;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    /**
     * Exhaustion here never drains food, unlike Minecraft.
     */
    public void addExhaustion(float amount) { exhaustion += amount; }
}
